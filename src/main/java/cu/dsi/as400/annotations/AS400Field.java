package cu.dsi.as400.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Annotation pour mapper
 * un champ au datatype correspondant de la classe
 * AS400.
 * </p>
 * 
 *
 */
@Target (ElementType.FIELD)
@Retention (RetentionPolicy.RUNTIME)
public @interface AS400Field
{
    /**
     * <p>
     * Type du champ. 
     * </p>
     * 
     */
	int type();

	/**
	 * <p>
	 * Si le champ c'est un packed decimal ou zoned decimal,
	 * le format est {@code x.y} où {@code x} veut dire
	 * le nombre de chiffres que veut dire le champ
	 * et {@code y} le nombre de chiffres après la virgule.
	 * </p>
	 * <p>
	 * Si c'est pas le cas, ce paramètre marque la longueur
	 * du champ. Par exemple pour les chaines de caractères,
	 * c'est son nombre de caractères. 
	 * </p>
	 */
	String size() default "0";

	/**
	 * <p>
	 * Position du champ dans l'objet complet. 
	 * </p>
	 * 
	 */
	int index();
	/**
	 * <p>
	 * Si le champ est un champ d'entrée du programme.
	 * </p>
	 * 
	 */
	boolean input() default false;

}
