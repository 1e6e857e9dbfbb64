package com.amazon.camera.utils;

/**
 * Helper class to provide argument validation convenience methods.
 */
public class ArgumentValidationUtils {

    /**
     * Private so this holder of static checks is never instantiated.
     */
    private ArgumentValidationUtils() {
    }

    /**
     * Validates a method argument to ensure it is not null, throwing {@link IllegalArgumentException} if it is.
     * Returns the same argument if it is not null.
     *
     * @param arg the argument to be checked for null
     * @param argName the name of the argument
     * @param clazz the class in which the argument is used
     *
     * @throws IllegalArgumentException the argument is null
     */
    public static <T> T validateNullArg(T arg, String argName, Class clazz) {
        // clazz is only dereferenced when arg is null. Example message: "Argument 'context' cannot
        // be null in CameraApplicationThermalInfo".
        if (arg == null) {
            throw new IllegalArgumentException(String.format("Argument '%s' cannot be null in %s",
                                                             argName,
                                                             clazz.getSimpleName()));
        }

        return arg;
    }

    /**
     * Validates that a member is not null when used.
     *
     * @param obj the field to be checked for null
     * @param objName the name of the field
     * @param clazz the class in which the field is used
     * @throws NullPointerException the field is null
     */
    public static <T> void validateNotNull(Object obj, String objName, Class<T> clazz) {
        // Unlike validateNullArg, this throws NullPointerException and returns nothing, so it
        // cannot be used inline in an assignment.
        if (obj == null) {
            throw new NullPointerException(String.format("'%s' cannot be null in %s",
                                                         objName,
                                                         clazz.getSimpleName()));
        }
    }
}
