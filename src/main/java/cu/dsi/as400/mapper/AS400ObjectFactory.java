/*
 * Turns an integer type code and a size string into a new IBM Toolbox data-type instance, using
 * one static method that Mapper calls for each annotated field. Text and both decimal codes read
 * their length from the size string. The integer, structure and array codes ignore it.
 */
package cu.dsi.as400.mapper;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;

import cu.dsi.as400.mapper.exceptions.IncorrectSizeException;
import cu.dsi.as400.mapper.exceptions.TypeUndefinedException;

/**
 * <p>
 * Fabrique qui transforme des types "Java" au type
 * correspondant de la classe d'AS400.
 * </p>
 * 
 *
 */
public class AS400ObjectFactory
{
    /**
     * <p>
     * A partir du type et d'une
     * taille spécifié, la méthode crée
     * l'objet correspondant. 
     * </p>
     * 
     * @param type
     * @param size
     * @return
     * @throws TypeUndefinedException
     */
    @SuppressWarnings ({"unchecked", "deprecation"})
    public static <T> T createAS400Object(int type, String size) throws TypeUndefinedException, IncorrectSizeException
    {
        T res = null;

        // Texte
        if (type == 9)
        {
            // The size must be a whole number; "10" gives a 10-character text, zero or negative is
            // rejected, and non-numeric text throws NumberFormatException.
            if (Integer.parseInt(size) <= 0)
            {
                throw new IncorrectSizeException("Taille incorrecte, ne peut être inférieur à 0");
            }
            res = (T) new AS400Text(Integer.parseInt(size));
        }
        else
            // Entier sur 2 octets
            if (type == 1)
            {
                // Codes 1, 2 and 3 give fixed-width binary integers, so the size string is not
                // read.
                res = (T) new AS400Bin2();
            }
            else
                // Entier sur 4 octets
                if (type == 2)
                {
                    res = (T) new AS400Bin4();
                }
                else
                    // Entier sur 8 octets
                    if (type == 3)
                    {
                        res = (T) new AS400Bin8();
                    }
                    else
                        // Zoned decimal
                        if (type == 12)
                        {
                            // The size must parse as a number above zero; a NaN result also fails
                            // this test and is rejected.
                            if (!(Double.parseDouble(size) > 0))
                            {
                                throw new IncorrectSizeException("Taille incorrecte, ne peut être inférieur à 0");
                            }
                            String[] sizes = size.split("\\.");
                            // A size like "7" passes the numeric check but splits into one part,
                            // so it is rejected here.
                            if (sizes.length != 2)
                            {
                                throw new IncorrectSizeException("Taille incorrecte, doit être de la forme x.x");
                            }
                            // The two parts are parsed as separate integers, so "5.2" means 5
                            // digits with 2 after the point, while "5.10" means 10 decimal places
                            // rather than the double 5.1.
                            res = (T) new AS400ZonedDecimal(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
                        }
                        else
                            // Packed decimal
                            if (type == 7)
                            {
                                // Same size checks as the zoned branch.
                                if (!(Double.parseDouble(size) > 0))
                                {
                                    throw new IncorrectSizeException("Taille incorrecte, ne peut être inférieur à 0");
                                }
                                String[] sizes = size.split("\\.");
                                if (sizes.length != 2)
                                {
                                    throw new IncorrectSizeException("Taille incorrecte, doit être de la forme x.x");
                                }
                                res = (T) new AS400PackedDecimal(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
                            }
                            else
                                // Structure (DS)
                                if (type == 8)
                                {
                                    // Structures and arrays are created empty; Mapper builds its
                                    // own sized structure or array from the nested object's
                                    // fields.
                                    res = (T) new AS400Structure();
                                }
                                else
                                    // Tableau
                                    if (type == 0)
                                    {
                                        res = (T) new AS400Array();
                                    }
                                    else
                                    {
                                        // Any code outside 0, 1, 2, 3, 7, 8, 9 and 12 is rejected.
                                        throw new TypeUndefinedException("Type inconnue");
                                    }

        // The cast to T is unchecked, so a mismatched T only fails with ClassCastException where
        // the caller assigns the result.
        return res;
    }
}
