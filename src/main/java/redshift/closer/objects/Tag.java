/*
 * Holds a tag's name and image, both starting as empty strings rather than null.
 */
package redshift.closer.objects;

public class Tag {
    public static final String LOG_TAG = Tag.class.getSimpleName();


    public String name;
    public String image;

    public Tag() {
        name = "";
        image = "";
    }
}
