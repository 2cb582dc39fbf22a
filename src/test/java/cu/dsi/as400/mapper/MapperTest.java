/*
 * Exercises Mapper in both directions on two annotated classes: Line, a flat structure with one
 * member of each simple type code, and Call, whose fields become the parameters of a program call.
 * LINE_DS is built directly with jt400, so expected bytes and values come from jt400 rather than
 * from Mapper. The call tests build parameters from an object, replace the output parameters with
 * ones carrying prepared bytes, and read everything back into the object, using the parameter
 * array built from that same object.
 */
package cu.dsi.as400.mapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.ProgramParameter;

import cu.dsi.as400.annotations.AS400Field;
import cu.dsi.as400.mapper.exceptions.NestedObjectException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MapperTest
{
    /**
     * DS avec un membre de chaque type simple.
     */
    public static class Line
    {
        /**
         * Type codes here and in LINE_DS pair up in index order: 9 text, 1 two-byte, 2 four-byte
         * and 3 eight-byte integer, 7 packed and 12 zoned decimal.
         */
        @AS400Field (type = 9, size = "4", index = 0)
        private String label;

        @AS400Field (type = 1, index = 1)
        private short small;

        @AS400Field (type = 2, index = 2)
        private int number;

        @AS400Field (type = 3, index = 3)
        private long big;

        @AS400Field (type = 7, size = "5.2", index = 4)
        private BigDecimal price;

        @AS400Field (type = 12, size = "4.2", index = 5)
        private BigDecimal rate;

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public short getSmall()
        {
            return small;
        }

        public void setSmall(short small)
        {
            this.small = small;
        }

        public int getNumber()
        {
            return number;
        }

        public void setNumber(int number)
        {
            this.number = number;
        }

        public long getBig()
        {
            return big;
        }

        public void setBig(long big)
        {
            this.big = big;
        }

        public BigDecimal getPrice()
        {
            return price;
        }

        public void setPrice(BigDecimal price)
        {
            this.price = price;
        }

        public BigDecimal getRate()
        {
            return rate;
        }

        public void setRate(BigDecimal rate)
        {
            this.rate = rate;
        }
    }

    /**
     * Paramètres d'un appel : des entrées, puis des sorties.
     */
    public static class Call
    {
        /**
         * Fields with input = true become input parameters at indexes 0 to 3; the others become
         * output parameters at indexes 4 to 7, sized from their type.
         */
        @AS400Field (type = 9, size = "6", index = 0, input = true)
        private String name;

        @AS400Field (type = 2, index = 1, input = true)
        private int number;

        @AS400Field (type = 8, index = 2, input = true)
        private Line line;

        @AS400Field (type = 0, index = 3, input = true)
        private List<Line> sent;

        /**
         * The number of elements already in this list sets how many structures the output
         * parameter reserves room for.
         */
        @AS400Field (type = 0, index = 4)
        private List<Line> received;

        @AS400Field (type = 7, size = "7.2", index = 5)
        private BigDecimal total;

        @AS400Field (type = 1, index = 6)
        private short small;

        @AS400Field (type = 3, index = 7)
        private long big;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public int getNumber()
        {
            return number;
        }

        public void setNumber(int number)
        {
            this.number = number;
        }

        public Line getLine()
        {
            return line;
        }

        public void setLine(Line line)
        {
            this.line = line;
        }

        public List<Line> getSent()
        {
            return sent;
        }

        public void setSent(List<Line> sent)
        {
            this.sent = sent;
        }

        public List<Line> getReceived()
        {
            return received;
        }

        public void setReceived(List<Line> received)
        {
            this.received = received;
        }

        public BigDecimal getTotal()
        {
            return total;
        }

        public void setTotal(BigDecimal total)
        {
            this.total = total;
        }

        public short getSmall()
        {
            return small;
        }

        public void setSmall(short small)
        {
            this.small = small;
        }

        public long getBig()
        {
            return big;
        }

        public void setBig(long big)
        {
            this.big = big;
        }
    }

    /** La DS de {@code Line} telle que le programme appelé la connaît. */
    private static final AS400Structure LINE_DS = new AS400Structure(new AS400DataType[] {new AS400Text(4), new AS400Bin2(), new AS400Bin4(), new AS400Bin8(), new AS400PackedDecimal(5, 2), new AS400ZonedDecimal(4, 2)});

    private static Line line(String label, int small, int number, long big, String price, String rate)
    {
        Line line = new Line();
        line.setLabel(label);
        line.setSmall((short) small);
        line.setNumber(number);
        line.setBig(big);
        line.setPrice(new BigDecimal(price));
        line.setRate(new BigDecimal(rate));
        return line;
    }

    /**
     * Order matches the annotation indexes and LINE_DS; the primitives box to Short, Integer and
     * Long, which the element-wise equals of assertArrayEquals then also requires of Mapper's own
     * output.
     */
    private static Object[] values(Line line)
    {
        return new Object[] {line.getLabel(), line.getSmall(), line.getNumber(), line.getBig(), line.getPrice(), line.getRate()};
    }

    private static Call call()
    {
        Call call = new Call();
        call.setName("ABC");
        call.setNumber(7);
        call.setLine(line("VIS", 1, 2, 3L, "4.50", "0.25"));
        call.setSent(new ArrayList<Line>(Arrays.asList(line("A", 1, 1, 1L, "1.00", "0.01"), line("B", 2, 2, 2L, "2.00", "0.02"))));
        // Three empty lines: only their count matters, giving an output length of 3 × 25 bytes.
        call.setReceived(Arrays.asList(new Line(), new Line(), new Line()));
        return call;
    }

    /** Paramètre dont le programme appelé a rempli les données de sortie. */
    private static ProgramParameter returned(final byte[] data)
    {
        // Overrides getOutputData so the parameter carries prepared bytes as if the called program
        // had filled them; its output length is the byte count.
        return new ProgramParameter(data.length)
        {
            @Override
            public byte[] getOutputData()
            {
                return data;
            }
        };
    }

    private static void assertLine(Line expected, Line actual)
    {
        // Comparison goes through values(), so BigDecimal.equals applies and scale counts: "4.50"
        // and "4.5" differ, hence expected decimals are written with the two places the types
        // return.
        assertEquals(Arrays.asList(values(expected)), Arrays.asList(values(actual)));
    }

    @Test
    public void mapsADsClassToItsTypesInIndexOrder() throws Exception
    {
        AS400DataType[] types = Mapper.mapObjectToAS400DataTypeArray(new Line());
        assertEquals(6, types.length);
        for (int i = 0; i < types.length; i++)
        {
            assertEquals(LINE_DS.getMembers(i).getClass(), types[i].getClass());
            assertEquals(LINE_DS.getMembers(i).getByteLength(), types[i].getByteLength());
        }
    }

    @Test (expected = NestedObjectException.class)
    public void rejectsADsInsideADs() throws Exception
    {
        // Call holds a type-8 structure and type-0 lists, so building a flat type array from it
        // must throw NestedObjectException.
        Mapper.mapObjectToAS400DataTypeArray(call());
    }

    @Test
    public void mapsADsObjectToItsValuesInIndexOrder() throws Exception
    {
        Line line = line("VIS", 1, 2, 3L, "4.50", "0.25");
        assertArrayEquals(values(line), Mapper.mapObjectToObjectArray(line));
    }

    @Test
    public void fillsADsObjectFromTheStructureValues() throws Exception
    {
        Line sent = line("VIS", 12, 34, 1234567890123L, "0.10", "10.50");
        // A round trip through LINE_DS bytes gives the Object[] layout jt400 returns for a
        // structure, which Mapper then copies into a fresh Line.
        Object[] read = (Object[]) LINE_DS.toObject(LINE_DS.toBytes(values(sent)));
        Line filled = Mapper.mapAS400ObjectArrayToObject(read, new Line());
        // AS400Text(4) pads "VIS" with a blank, so the expected label gains one.
        sent.setLabel("VIS ");
        assertLine(sent, filled);
    }

    @Test
    public void mapsAnObjectToTheParametersOfACall() throws Exception
    {
        Call call = call();
        ProgramParameter[] pp = Mapper.mapObjectToAS400ProgramParameterArray(call);
        assertEquals(8, pp.length);
        // The text parameter is six bytes long: "ABC" padded with three blanks.
        assertArrayEquals(new AS400Text(6).toBytes("ABC"), pp[0].getInputData());
        assertArrayEquals(new AS400Bin4().toBytes(7), pp[1].getInputData());
        assertArrayEquals(LINE_DS.toBytes(values(call.getLine())), pp[2].getInputData());
        Object[] sent = {values(call.getSent().get(0)), values(call.getSent().get(1))};
        assertArrayEquals(new AS400Array(LINE_DS, 2).toBytes(sent), pp[3].getInputData());
        // Worked lengths: 4 + 2 + 4 + 8 + 3 + 4 = 25 bytes per line, so 75 for three lines; packed
        // 7.2 takes (7 + 1) / 2 = 4 bytes; the short 2 and the long 8.
        int[] outputLengths = {3 * LINE_DS.getByteLength(), 4, 2, 8};
        for (int i = 4; i < pp.length; i++)
        {
            assertNull(pp[i].getInputData());
            assertEquals(outputLengths[i - 4], pp[i].getOutputDataLength());
        }
    }

    @Test
    public void readsTheResultsOfACallBack() throws Exception
    {
        Call call = call();
        ProgramParameter[] pp = Mapper.mapObjectToAS400ProgramParameterArray(call);
        Line first = line("UN  ", 1, 10, 100L, "0.10", "1.00");
        // Negative integers and 999.99, the largest value packed 5.2 holds, cover signs and
        // limits; labels are given at the full four-character width because text comes back
        // padded.
        Line second = line("DEUX", -2, 20, -200L, "999.99", "10.50");
        // 1234567890123 only fits the eight-byte member.
        Line third = line("TROI", 3, 30, 1234567890123L, "0.01", "0.00");
        pp[4] = returned(new AS400Array(LINE_DS, 3).toBytes(new Object[] {values(first), values(second), values(third)}));
        pp[5] = returned(new AS400PackedDecimal(7, 2).toBytes(new BigDecimal("123.45")));
        pp[6] = returned(new AS400Bin2().toBytes((short) 12));
        pp[7] = returned(new AS400Bin8().toBytes(1234567890123L));
        // Clearing two input fields shows that reading also refills fields from the input
        // parameters, not only from the outputs.
        call.setName("");
        call.setNumber(0);

        Call read = Mapper.mapAS400ProgramParameterArrayToObject(pp, call);

        // The input text comes back with its padding: six characters, "ABC" plus three blanks.
        assertEquals("ABC   ", read.getName());
        assertEquals(7, read.getNumber());
        assertLine(line("VIS ", 1, 2, 3L, "4.50", "0.25"), read.getLine());
        assertEquals(2, read.getSent().size());
        assertLine(line("B   ", 2, 2, 2L, "2.00", "0.02"), read.getSent().get(1));
        // The list comes back with one element per structure in the returned bytes.
        assertEquals(3, read.getReceived().size());
        assertLine(first, read.getReceived().get(0));
        assertLine(second, read.getReceived().get(1));
        assertLine(third, read.getReceived().get(2));
        assertEquals(new BigDecimal("123.45"), read.getTotal());
        assertEquals(12, read.getSmall());
        assertEquals(1234567890123L, read.getBig());
    }
}
