// Stand-in for Minecraft's ResourceLocation: a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9_./-]*")) {
            throw new IllegalArgumentException("Invalid id " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String part, String pattern) {
        return !part.isEmpty() && part.matches(pattern);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Orders by the whole namespace:path text; the game's ResourceLocation compares the path
        // first and the namespace only on a tie.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
