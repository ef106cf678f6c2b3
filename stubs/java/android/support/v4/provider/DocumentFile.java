// Stand-in for the support library's DocumentFile (not served here): the app names it only as a
// parameter type in a reflective lookup that is caught when the support library is absent.
package android.support.v4.provider;

/**
 * Has no members, unlike the support library's DocumentFile.
 */
public abstract class DocumentFile {
}
