package cu.dsi.as400.mapper;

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
import cu.dsi.as400.mapper.exceptions.IncorrectSizeException;
import cu.dsi.as400.mapper.exceptions.NestedObjectException;
import cu.dsi.as400.mapper.exceptions.TypeUndefinedException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * La classe qui fait le mapping entre les types
 * "Java" et les types correspondants sur la classe
 * d'AS400.
 * </p>
 * 
 *
 */
public class Mapper
{
    /**
     * <p>
     * {@code obj} c'est un objet de la classe java qu'on cherche a
     * convertir et retourne le tableau des paramètres
     * correspondant.
     * </p>
     * 
     * @param <T>
     * @param obj
     * @return
     * @throws TypeUndefinedException
     */
    @SuppressWarnings ("unchecked")
    public static <T> ProgramParameter[] mapObjectToAS400ProgramParameterArray(T obj) throws NoSuchMethodException, TypeUndefinedException, IncorrectSizeException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NestedObjectException
    {
        // On recupere les champs (privees) de la classe
        Field[] fields = obj.getClass().getDeclaredFields();
        // La map qui va contenir les parametres pour AS400
        SortedMap<Integer, ProgramParameter> map = new TreeMap<Integer, ProgramParameter>();

        // Pour chaque champ
        for (int i = 0; i < fields.length; i++)
        {
            // getDeclaredFields returns only this class's own fields, in no guaranteed order. The
            // TreeMap keyed by index fixes the parameter order.
            Field field = fields[i];
            // On recupere l'annotation
            AS400Field as400Field = field.getAnnotation(AS400Field.class);
            // Each annotated field needs a public no-argument getter named get plus the
            // capitalised field name, or getMethod throws NoSuchMethodException. The factory runs
            // for every type, so a bad size fails even for structures and arrays.
            if (as400Field != null)
            {
                // Methode appelee
                String methodName = "get" + StringUtils.capitalize(field.getName());

                // On cree l'objet de la classe d'As400 correspondante au champ
                AS400DataType as400Object = AS400ObjectFactory.createAS400Object(as400Field.type(), as400Field.size());

                // On appelle le get de l'objet
                Object fieldObject = obj.getClass().getMethod(methodName).invoke(obj);

                // Si c'est une DS
                if (8 == as400Field.type())
                {
                    // On cree l'AS400Structure correspondante
                    AS400Structure ds = new AS400Structure(mapObjectToAS400DataTypeArray(fieldObject));
                    // Le tableau d'object correspondant
                    Object[] objArr = Mapper.mapObjectToObjectArray(fieldObject);
                    // Input fields carry the bytes of the current values. Output fields only
                    // reserve a buffer of the structure's byte length for the program to fill.
                    if (as400Field.input())
                    {
                        // A second field with the same index replaces the first, and which one
                        // wins depends on field order.
                        map.put(new Integer(as400Field.index()), new ProgramParameter(ds.toBytes(objArr)));
                    }
                    else
                    {
                        map.put(new Integer(as400Field.index()), new ProgramParameter(ds.getByteLength()));
                    }
                }
                else
                    // Si c'est un tableau de DS
                    if (0 == as400Field.type())
                    {
                        // The first element fixes the layout of every element, so the list must
                        // hold at least one element. Its size sets the element count: three
                        // elements of a 10-byte structure reserve 30 bytes, even for output.
                        List listObject = (List) fieldObject;
                        // On cree l'AS400Structure correspondante
                        AS400Structure ds = new AS400Structure(mapObjectToAS400DataTypeArray(listObject.get(0)));
                        // On cree l'array correspondant
                        AS400Array arr = new AS400Array(ds, listObject.size());
                        if (as400Field.input())
                        {
                            List<Object[]> listObjVal = new ArrayList<Object[]>();
                            for (int j = 0; j < listObject.size(); j++)
                            {
                                // Le tableau d'object correspondant
                                Object[] objArr = Mapper.mapObjectToObjectArray(listObject.get(j));
                                listObjVal.add(objArr);
                            }

                            // On met le tableau d'array correspondant
                            map.put(new Integer(as400Field.index()), new ProgramParameter(arr.toBytes(listObjVal.toArray())));
                        }
                        else
                        {
                            map.put(new Integer(as400Field.index()), new ProgramParameter(arr.getByteLength()));
                        }
                    }
                    else
                        // Zoned decimal
                        if (12 == as400Field.type())
                        {
                            if (as400Field.input())
                            {
                                // The getter's value goes to toBytes unchanged, so it must be a
                                // type the converter accepts. The reverse mapping writes
                                // BigDecimal.
                                map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.toBytes(fieldObject)));
                            }
                            else
                            {
                                map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.getByteLength()));
                            }
                        }
                        else
                            // Packed decimal
                            if (7 == as400Field.type())
                            {
                                if (as400Field.input())
                                {
                                    map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.toBytes(fieldObject)));
                                }
                                else
                                {
                                    map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.getByteLength()));
                                }
                            }
                            else
                                // Entier sur 4 octets
                                if (2 == as400Field.type())
                                {
                                    if (as400Field.input())
                                    {
                                        // The getter must return an int or Integer. A null value
                                        // throws NullPointerException here.
                                        map.put(new Integer(as400Field.index()), new ProgramParameter(((AS400Bin4) as400Object).toBytes(((Integer) fieldObject).intValue())));
                                    }
                                    else
                                    {
                                        map
                                                .put(new Integer(as400Field.index()), new ProgramParameter(as400Object
                                                        .getByteLength()));
                                    }
                                }
                                else
                                    if (as400Field.input())
                                    {
                                        // Remaining types, such as text and 2- or 8-byte integers,
                                        // use the generic conversion of the getter value.
                                        map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.toBytes(fieldObject)));
                                    }
                                    else
                                    {
                                        map.put(new Integer(as400Field.index()), new ProgramParameter(as400Object.getByteLength()));
                                    }
            }
        }

        // Values come out in ascending index with gaps closed: indices 0, 2 and 5 become positions
        // 0, 1 and 2. Reading results back requires indices 0 to n-1.
        return map.values().toArray(new ProgramParameter[0]);
    }

    /**
     * <p>
     * {@code obj} c'est un objet de la classe java qu'on cherche a
     * convertir et retourne le tableau des types AS400
     * correspondant.
     * </p>
     * 
     * @param <T>
     * @param obj
     * @return
     * @throws TypeUndefinedException
     */
    @SuppressWarnings ("unchecked")
    public static <T> AS400DataType[] mapObjectToAS400DataTypeArray(T obj) throws NoSuchMethodException, TypeUndefinedException, IncorrectSizeException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NestedObjectException
    {
        // On recupere les champs (privees) de la classe
        Field[] fields = obj.getClass().getDeclaredFields();
        // La map qui va contenir les parametres pour AS400
        SortedMap<Integer, AS400DataType> map = new TreeMap<Integer, AS400DataType>();

        // Pour chaque champ
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            // On recupere l'annotation
            AS400Field as400Field = field.getAnnotation(AS400Field.class);
            if (as400Field != null)
            {
                // Methode appelee
                String methodName = "get" + StringUtils.capitalize(field.getName());

                // On cree l'objet de la classe d'As400 correspondante au champ
                AS400DataType as400Object = AS400ObjectFactory.createAS400Object(as400Field.type(), as400Field.size());

                // On appelle le get de l'objet
                obj.getClass().getMethod(methodName).invoke(obj);

                // DS ou tableau : pas de sous-objets
                if (8 == as400Field.type() || 0 == as400Field.type())
                {
                    // Structures are one level deep, so a DS or array field inside a DS class is
                    // rejected.
                    throw new NestedObjectException("Impossible d'avoir des sous-objets");
                }
                else
                {
                    map.put(new Integer(as400Field.index()), as400Object);
                }
            }
        }

        // This order must match the value order from mapObjectToObjectArray, which walks indices
        // from 0 upward, so DS fields need indices 0 to n-1.
        return map.values().toArray(new AS400DataType[0]);
    }

    /**
     * <p>
     * Prend un array de ProgramParameter et le mapper à l'objet
     * choisi
     * </p>
     * <p>
     * Ne marche pas si des d'array des DS sont déclarés dans
     * la DS
     * </p>
     * 
     * @param <T>
     * 
     * @param pp
     * @param res
     */
    @SuppressWarnings ("unchecked")
    public static <T> T mapAS400ProgramParameterArrayToObject(ProgramParameter[] pp, T res) throws TypeUndefinedException, IncorrectSizeException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NestedObjectException
    {
        // On recupere les champs (privees) de la classe
        Field[] fields = res.getClass().getDeclaredFields();
        // La map qui va contenir les parametres pour AS400
        SortedMap<Integer, Field> map = new TreeMap<Integer, Field>();
        // Pour chaque champ
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            // On recupere l'annotation
            AS400Field as400Field = field.getAnnotation(AS400Field.class);
            if (as400Field != null)
            {
                map.put(as400Field.index(), field);
            }
        }

        // The array position doubles as the annotation index. A position with no matching field
        // makes map.get return null and throws NullPointerException. Annotated fields beyond
        // pp.length are left untouched.
        for (int i = 0; i < pp.length; i++)
        {
            AS400Field as400Field = map.get(i).getAnnotation(AS400Field.class);
            byte[] val;
            // Output fields read what the program returned, while input fields read back the bytes
            // that were sent.
            if (!as400Field.input())
                val = pp[i].getOutputData();
            else
                val = pp[i].getInputData();

            String methodGetName = "get" + StringUtils.capitalize(map.get(i).getName());
            // getMethod needs an exact parameter type, so each setter must declare exactly the
            // type looked up in its case.
            String methodSetName = "set" + StringUtils.capitalize(map.get(i).getName());

            switch (as400Field.type())
            {
                case 8: // DS
                    // The current field value serves as the layout template and is filled in
                    // place, so it must be non-null before the call.
                    Object fieldObject = res.getClass().getMethod(methodGetName).invoke(res);
                    AS400Structure ds = new AS400Structure(mapObjectToAS400DataTypeArray(fieldObject));
                    Object[] objDS = (Object[]) ds.toObject(val);
                    Object fieldObjectV = mapAS400ObjectArrayToObject(objDS, fieldObject);
                    // The setter is found by the object's runtime class, so a setter declared with
                    // a supertype parameter is not found.
                    res.getClass().getMethod(methodSetName, fieldObjectV.getClass()).invoke(res, fieldObjectV);
                    break;
                case 0: // Tableau de DS
                    List<Object> fieldObjectArray = (List<Object>) res.getClass().getMethod(methodGetName).invoke(res);
                    AS400Structure dsArray = new AS400Structure(mapObjectToAS400DataTypeArray(fieldObjectArray.get(0)));
                    // The element count comes from the list's current size, not from the returned
                    // data.
                    AS400Array arr = new AS400Array(dsArray, fieldObjectArray.size());
                    Object[] listDS = (Object[]) arr.toObject(val);
                    // The setter receives this new list, holding each filled element in order.
                    List listV = new ArrayList();
                    for (int j = 0; j < listDS.length; j++)
                    {
                        Object[] objDSArray = (Object[]) listDS[j];
                        fieldObjectArray.set(j, mapAS400ObjectArrayToObject(objDSArray, fieldObjectArray.get(j)));

                        listV.add(fieldObjectArray.get(j));

                    }
                    // The setter must declare a List parameter.
                    res.getClass().getMethod(methodSetName, List.class).invoke(res, listV);
                    break;
                case 2: // Entier sur 4 octets
                    int integerValue = new AS400Bin4().toInt(val);

                    // The setter must take a primitive int, because Integer.TYPE does not match a
                    // setter taking Integer.
                    res.getClass().getMethod(methodSetName, Integer.TYPE).invoke(res, integerValue);
                    break;
                case 1: // Entier sur 2 octets
                    short shortValue = new AS400Bin2().toShort(val);
                    res.getClass().getMethod(methodSetName, Short.TYPE).invoke(res, shortValue);
                    break;
                case 3: // Entier sur 8 octets
                    long longValue = new AS400Bin8().toLong(val);
                    res.getClass().getMethod(methodSetName, Long.TYPE).invoke(res, longValue);
                    break;
                case 9: // Texte
                    // The text length comes from size, which must parse as an integer here.
                    String stringValue = (String) new AS400Text(Integer.parseInt(as400Field.size())).toObject(val);
                    res.getClass().getMethod(methodSetName, String.class).invoke(res, stringValue);
                    break;
                case 12: // Zoned decimal
                    String[] sizesZ = as400Field.size().split("\\.");
                    if (sizesZ.length == 2)
                    {
                        // toObject rend le BigDecimal exact, avec l'échelle du champ : 0.10 reste 0.10.
                        BigDecimal zValue = (BigDecimal) new AS400ZonedDecimal(Integer.parseInt(sizesZ[0]), Integer.parseInt(sizesZ[1])).toObject(val);
                        res.getClass().getMethod(methodSetName, BigDecimal.class).invoke(res, zValue);
                    }
                    else
                    {
                        throw new IncorrectSizeException("Taille incorrecte, doit être de la forme x.x");
                    }

                    break;
                case 7: // Packed decimal
                    String[] sizesP = as400Field.size().split("\\.");
                    if (sizesP.length == 2)
                    {
                        BigDecimal pValue = (BigDecimal) new AS400PackedDecimal(Integer.parseInt(sizesP[0]), Integer.parseInt(sizesP[1])).toObject(val);
                        res.getClass().getMethod(methodSetName, BigDecimal.class).invoke(res, pValue);
                    }
                    else
                    {
                        throw new IncorrectSizeException("Taille incorrecte, doit être de la forme x.x");
                    }

                    break;
                // Unknown codes are not written back, so those fields keep their values.
                default:
            }
        }
        return res;
    }

    /**
     * <p>
     * Prend un array d'objects et le mapper à l'objet
     * choisi
     * </p>
     * <p>
     * Ne marche pas si des d'array de DS sont déclarés dans
     * la DS
     * </p>
     * 
     * @param <T>
     * 
     * @param objArr
     * @param res
     */
    @SuppressWarnings ("unchecked")
    public static <O, T> T mapAS400ObjectArrayToObject(Object[] objArr, T res) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NestedObjectException
    {
        // On recupere les champs (privees) de la classe
        Field[] fields = res.getClass().getDeclaredFields();
        // La map qui va contenir les parametres pour AS400
        SortedMap<Integer, Field> map = new TreeMap<Integer, Field>();
        // Pour chaque champ
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            // On recupere l'annotation
            AS400Field as400Field = field.getAnnotation(AS400Field.class);
            if (as400Field != null)
            {
                map.put(new Integer(as400Field.index()), field);
            }
        }

        // As above, array position i must equal an annotation index, and a gap throws
        // NullPointerException.
        for (int i = 0; i < objArr.length; i++)
        {
            AS400Field as400Field = map.get(i).getAnnotation(AS400Field.class);

            String methodGetName = "get" + StringUtils.capitalize(map.get(i).getName());
            String methodSetName = "set" + StringUtils.capitalize(map.get(i).getName());

            switch (as400Field.type())
            {
                case 8: // DS
                case 0: // Tableau
                    throw new NestedObjectException("Impossible d'avoir des sous-objets");
                case 2: // Entier sur 4 octets
                    // The value is rebuilt from its string form, so any object whose text parses
                    // as an int is accepted.
                    int integerValue = new Integer(objArr[i].toString());
                    res.getClass().getMethod(methodSetName, Integer.TYPE).invoke(res, integerValue);
                    break;
                case 1: // Entier sur 2 octets
                    short shortValue = new Short(objArr[i].toString());
                    res.getClass().getMethod(methodSetName, Short.TYPE).invoke(res, shortValue);
                    break;
                case 3: // Entier sur 8 octets
                    long longValue = new Long(objArr[i].toString());
                    res.getClass().getMethod(methodSetName, Long.TYPE).invoke(res, longValue);
                    break;
                case 9: // Texte
                    String stringValue = objArr[i].toString();
                    // The setter is looked up with String.class.
                    res.getClass().getMethod(methodSetName, stringValue.getClass()).invoke(res, stringValue);
                    break;
                case 12: // Zoned decimal
                case 7: // Packed decimal
                    // La forme texte du BigDecimal garde tous ses chiffres et son échelle.
                    BigDecimal zValue = new BigDecimal(objArr[i].toString());
                    res.getClass().getMethod(methodSetName, BigDecimal.class).invoke(res, zValue);
                    break;
                // Unknown codes are skipped, so those fields keep their values.
                default:
            }
        }
        return res;
    }

    /**
     * <p>
     * Convertit une objet d'une classe java
     * en un tableau d'objects
     * </p>
     * 
     * @param obj
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    public static <T> Object[] mapObjectToObjectArray(T obj) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        // On recupere les champs (privees) de la classe
        Field[] fields = obj.getClass().getDeclaredFields();
        // La map qui va contenir les parametres pour AS400
        SortedMap<Integer, Field> map = new TreeMap<Integer, Field>();
        // La liste des objects
        List<Object> listObj = new ArrayList<Object>();

        // Pour chaque champ
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            // On recupere l'annotation
            AS400Field as400Field = field.getAnnotation(AS400Field.class);
            if (as400Field != null)
            {
                // An equal index replaces the earlier field.
                map.put(as400Field.index(), field);
            }
        }

        // Lookup by key 0 to size-1 needs contiguous indices from 0. With indices 0, 1 and 3, key
        // 2 is missing, map.get returns null, and a NullPointerException is thrown.
        for (int i = 0; i < map.size(); i++)
        {
            // Methode appelee
            String methodName = "get" + StringUtils.capitalize(map.get(i).getName());
            // Values are raw getter results in index order. No type check is made here, so nested
            // objects pass through.
            listObj.add(obj.getClass().getMethod(methodName).invoke(obj));
        }

        return listObj.toArray();
    }
}
