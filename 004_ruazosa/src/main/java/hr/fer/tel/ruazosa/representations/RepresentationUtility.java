package hr.fer.tel.ruazosa.representations;

import org.springframework.data.rest.webmvc.ResourceNotFoundException;

/**
 * Utility for handling exceptions.
 */
public class RepresentationUtility {
    /**
     * Returns the argument unchanged so a lookup can be wrapped inline. Null throws
     * ResourceNotFoundException, carrying the message where one is given.
     */
    public static <R> R resourceNotFoundIfNull(R object) {
        return resourceNotFoundIfNull(object, null);
    }

    public static <R> R resourceNotFoundIfNull(R object, String message) {
        if (object == null) {
            throw message == null ? new ResourceNotFoundException() : new ResourceNotFoundException(message);
        }

        return object;
    }

    /**
     * Null throws BadRequestException carrying the given message. Otherwise the argument is
     * returned unchanged.
     */
    public static <R> R badRequestIfNull(R object, String message) {
        if (object == null) {
            throw new BadRequestException(message);
        }

        return object;
    }
}
