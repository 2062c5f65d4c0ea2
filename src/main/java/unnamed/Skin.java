package unnamed;

/**
 * A set of styles that could replace the built-in ones of {@link StyleCatalog}. None is
 * installed: {@link StyleCatalog#skin} stays null and the built-in styles apply.
 */
public class Skin {
}
