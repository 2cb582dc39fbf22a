/*
 * Checks that AS400ObjectFactory.createAS400Object turns a numeric type code and a size string
 * into the matching jt400 data type, and that it refuses bad sizes and unknown codes by exception.
 * Each result is assigned straight to a typed variable, so its result type is taken from the
 * target.
 */
package cu.dsi.as400.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;

import cu.dsi.as400.mapper.exceptions.IncorrectSizeException;
import cu.dsi.as400.mapper.exceptions.TypeUndefinedException;

import org.junit.Test;

public class AS400ObjectFactoryTest
{
    @Test
    public void createsTheTypeOfEachCode() throws Exception
    {
        AS400DataType text = AS400ObjectFactory.createAS400Object(9, "10");
        assertTrue(text instanceof AS400Text);
        assertEquals(10, text.getByteLength());
        AS400PackedDecimal packed = AS400ObjectFactory.createAS400Object(7, "7.2");
        assertEquals(7, packed.getNumberOfDigits());
        assertEquals(2, packed.getNumberOfDecimalPositions());
        // Zoned decimal takes one byte per digit, so size "5.1" gives five bytes.
        AS400ZonedDecimal zoned = AS400ObjectFactory.createAS400Object(12, "5.1");
        assertEquals(5, zoned.getByteLength());
        // Code 3 with size "0" still yields an eight-byte type; the cast gives the generic result
        // a target type.
        assertEquals(8, ((AS400DataType) AS400ObjectFactory.createAS400Object(3, "0")).getByteLength());
    }

    @Test
    public void rejectsIncorrectSizes() throws Exception
    {
        String[][] cases = {{"9", "0"}, {"7", "5"}, {"12", "0.0"}};
        for (String[] c : cases)
        {
            try
            {
                // fail throws an AssertionError, which the catch below does not take, so any size
                // that is accepted makes the test fail.
                AS400ObjectFactory.createAS400Object(Integer.parseInt(c[0]), c[1]);
                fail("type " + c[0] + " taille " + c[1]);
            }
            catch (IncorrectSizeException e)
            {
            }
        }
    }

    @Test (expected = TypeUndefinedException.class)
    public void rejectsAnUnknownType() throws Exception
    {
        AS400ObjectFactory.createAS400Object(4, "0");
    }
}
