/*
 * Declares an empty class with no fields or methods.
 */
package elite;

public class JulianDay {
}
