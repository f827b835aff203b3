package com.mileria.mileria.api.fertilizer;

/**
 * Something a crop can be fertilized with.
 */
public interface AgriFertilizer {
}
