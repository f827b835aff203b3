// Stand-in for JEI's UID context: whether a UID is for the ingredient list or for recipe matching.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
