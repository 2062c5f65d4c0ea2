package unnamed;

/**
 * Screen command listener of an application whose items also deliver their commands, through a
 * {@link UiActionListener}. Screens take it through {@link NamedElement#setListener}.
 */
public interface ItemCommandListener extends CommandActionListener {
}
