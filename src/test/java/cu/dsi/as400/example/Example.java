package cu.dsi.as400.example;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;

import cu.dsi.as400.annotations.AS400Field;
import cu.dsi.as400.mapper.Mapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Exemple d'appelant : construit les paramètres d'un appel de programme
 * puis relit les résultats dans l'objet.
 * </p>
 * <p>
 * Il n'y a pas de serveur IBM i ici : l'exemple joue le rôle du programme
 * appelé, et seulement celui-là, en donnant aux paramètres de sortie les
 * octets que le programme rendrait. Un vrai appelant passe le tableau à
 * {@code ProgramCall} de jt400.
 * </p>
 */
public class Example
{
    /**
     * DS d'un article.
     */
    public static class Item
    {
        @AS400Field (type = 9, size = "10", index = 0)
        private String name;

        @AS400Field (type = 7, size = "7.2", index = 1)
        private BigDecimal price;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public BigDecimal getPrice()
        {
            return price;
        }

        public void setPrice(BigDecimal price)
        {
            this.price = price;
        }

        @Override
        public String toString()
        {
            return "Item[" + name + ", " + price + "]";
        }
    }

    /**
     * Paramètres du programme appelé.
     */
    public static class Order
    {
        @AS400Field (type = 9, size = "8", index = 0, input = true)
        private String customer;

        @AS400Field (type = 7, size = "9.2", index = 1, input = true)
        private BigDecimal amount;

        @AS400Field (type = 8, index = 2, input = true)
        private Item item;

        @AS400Field (type = 0, index = 3)
        private List<Item> items;

        @AS400Field (type = 2, index = 4)
        private int count;

        public String getCustomer()
        {
            return customer;
        }

        public void setCustomer(String customer)
        {
            this.customer = customer;
        }

        public BigDecimal getAmount()
        {
            return amount;
        }

        public void setAmount(BigDecimal amount)
        {
            this.amount = amount;
        }

        public Item getItem()
        {
            return item;
        }

        public void setItem(Item item)
        {
            this.item = item;
        }

        public List<Item> getItems()
        {
            return items;
        }

        public void setItems(List<Item> items)
        {
            this.items = items;
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        @Override
        public String toString()
        {
            return "Order[" + customer + ", " + amount + ", " + item + ", " + items + ", " + count + "]";
        }
    }

    /**
     * Paramètre rempli par le programme appelé : jt400 pose ses
     * données de sortie dans {@code ProgramCall}, ici on les donne.
     */
    static class ReturnedParameter extends ProgramParameter
    {
        private final byte[] outputData;

        ReturnedParameter(byte[] outputData)
        {
            super(outputData.length);
            this.outputData = outputData;
        }

        @Override
        public byte[] getOutputData()
        {
            return outputData;
        }
    }

    public static void main(String[] args) throws Exception
    {
        Item item = new Item();
        item.setName("VIS");
        item.setPrice(new BigDecimal("0.10"));
        Order order = new Order();
        order.setCustomer("DUPONT");
        order.setAmount(new BigDecimal("1250.50"));
        order.setItem(item);
        // Deux articles attendus en retour : la liste donne leur nombre
        order.setItems(new ArrayList<Item>(Arrays.asList(new Item(), new Item())));

        ProgramParameter[] pp = Mapper.mapObjectToAS400ProgramParameterArray(order);
        for (int i = 0; i < pp.length; i++)
        {
            if (pp[i].getInputData() != null)
                System.out.println("Paramètre " + i + " : entrée de " + pp[i].getInputData().length + " octets");
            else
                System.out.println("Paramètre " + i + " : sortie de " + pp[i].getOutputDataLength() + " octets");
        }

        // Le programme appelé remplit les paramètres de sortie
        AS400Structure itemDS = new AS400Structure(new AS400DataType[] {new AS400Text(10), new AS400PackedDecimal(7, 2)});
        Object[] returnedItems = {new Object[] {"ECROU", new BigDecimal("0.25")}, new Object[] {"RONDELLE", new BigDecimal("10.50")}};
        pp[3] = new ReturnedParameter(new AS400Array(itemDS, 2).toBytes(returnedItems));
        pp[4] = new ReturnedParameter(new AS400Bin4().toBytes(2));

        System.out.println(Mapper.mapAS400ProgramParameterArrayToObject(pp, order));
    }
}
