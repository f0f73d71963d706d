/**
 * Holds build metadata as compile-time constants (Maven coordinates, version, Git revision
 * details, build timestamps and a dirty flag), and the private constructor keeps the class from
 * being instantiated.
 */
public final class Version {
    private Version() {
    }

    public static final String MAVEN_GROUP = "hr.fer.grading";
    public static final String MAVEN_NAME = "markdown-to-html";
    public static final String VERSION = "0.17.0";
    public static final int GIT_REVISION = 35;
    public static final String GIT_SHA = "0fe2508116f068c828991c907f21f02a11cdf8af";
    public static final String GIT_DATE = "2023-01-15T07:11:07Z";
    public static final String GIT_BRANCH = "master";
    public static final String BUILD_DATE = "2023-04-25T13:05:22Z";
    public static final long BUILD_UNIX_TIME = 1682427922403L;
    public static final int DIRTY = 0;
}
