/*
 * Empty public class with no fields or methods.
 */
package elite;

public class ViewWrapper1 {
}
