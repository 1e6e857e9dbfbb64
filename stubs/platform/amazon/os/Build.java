/*
 * Stand-in for the device build information (amazon.os.Build), which no registry serves: hands on
 * to android.os.Build.
 */
package amazon.os;

public class Build {
    /** The build type, such as "user" or "eng". */
    public static final String TYPE = android.os.Build.TYPE;

    private Build() {
    }
}
