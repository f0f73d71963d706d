package hr.fer.tel.hmo.checker17.sbr;

/**
 * A place of the school bus routing data that Instance keeps in its stops and students maps.
 */
public class Location {
}
