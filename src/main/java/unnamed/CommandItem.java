/*
 * Builds a menu tree from a Command: each subcommand becomes a child CommandItem, kept in a
 * CommandList ordered by priority. An item with children draws a triangle or a styled image at its
 * right edge. When opened, it lays out and paints its child list as a popup beside itself, clamped
 * to the clip area. Key presses and releases go to an open child list first. Number keys pick a
 * child, LEFT closes, and select or RIGHT opens. A select release on an item without children
 * passes the command to the owner screen's handleCommand.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandItem extends ImageItem {
    /** The associated command */
    protected final Command command;
    /**
     * Null until the first child is added; every item added later goes through addChild, which
     * sets hasSubCommands.
     */
    protected CommandList   subCommands;

    /** Whether this item shows subcommands */
    protected boolean              hasSubCommands;

    // if there is no image:
    private int       indicatorWidth      = 5;
    /**
     * Vertical offset of the drawn triangle inside the content area; it stays 0 unless
     * layoutContent centres the indicator.
     */
    private int       indicatorY;
    private int       indicatorHeight     = 5;
    private Image     indicatorImage;

    /**
     * True while the child list is shown as a popup; key handling and painting branch on it.
     */
    private boolean   opened;

    /**
     * A layout given by the command itself takes precedence over the layoutData argument.
     */
    public CommandItem( Command command, FormItem parent, LayoutData layoutData ) {
        super( null, command.getLabel(), null,
                command.getLayoutData() != null ? command.getLayoutData()
                        : layoutData );
        this.actionMode = 3;
        this.command = command;
        this.parent = parent;
        if (command.hasSubCommands()) {
            final Object[] subCmds = command.getSubCommands();
            for (int i = 0; i < subCmds.length; i++) {
                final Command subCmd = (Command) subCmds[i];
                // The subcommand array may have trailing null slots; the first null ends the loop,
                // so no entry after it is added.
                if (subCmd == null) {
                    break;
                }
                addSubCommand( subCmd, subCmd.getLayoutData() );
            }
        }

        // Commands of type 100 get action mode 0, which makes the key handlers ignore select and
        // layoutContent give them zero height.
        if (command.getCommandType() == 100) {
            this.actionMode = 0;
        }

    }

    public void addSubCommand( Command subCommand, LayoutData layoutData ) {
        addChild( new CommandItem( subCommand, this,
                layoutData ) );
    }

    /**
     * Adds the given child to this command-item.
     * 
     * @param commandItem
     *            the command item
     */
    public void addChild( CommandItem commandItem ) {
        // Keeps children sorted by ascending priority. A new item goes before the first existing
        // item whose priority is strictly greater, so equal priorities keep insertion order. For
        // example, inserting priority 2 into [1, 3] gives [1, 2, 3], while inserting 3 into [1, 3]
        // appends it.
        boolean added = false;
        if (this.subCommands != null) {
            final int priority = commandItem.command.getPriority();
            for (int i = 0; i < this.subCommands.size(); i++) {
                final CommandItem existingCmd = (CommandItem) this.subCommands
                        .get( i );
                final int itemPriority = existingCmd.command.getPriority();
                if (itemPriority > priority) {
                    this.subCommands.insert( i, commandItem );
                    added = true;
                    break;
                }
            }
        }
        else {
            // On the first child the list is created instead; the priority scan is skipped because
            // the list is empty.
            final int depth = this.getDepth();

            if (depth == 0) {
                this.subCommands = new CommandList( true );
            }
            else if (depth == 1) {
                this.subCommands = new CommandList( true );
            }
            else if (depth == 2) {
                this.subCommands = new CommandList( true );
            }
            // This branch is only reached for depth above 2, the one case where the list gets the
            // parent's owner in its constructor.
            if (this.subCommands == null) {
                this.subCommands = new CommandList( true, this.parent.owner );
            }
            else if (this.subCommands.owner == null) {
                // Takes the owner from this item's parent, so it requires a non-null parent.
                this.subCommands.owner = this.parent.owner;
            }
            this.hasSubCommands = true;
            this.subCommands.parent = this;
        }
        if (!added) {
            this.subCommands.add( commandItem );
        }

    }

    /**
     * Retrieves the depth of this item starting at 0
     * 
     * @return the number of direct parents that a instances of CommandItem
     * 
     */
    public int getDepth() {
        // Counts only ancestors that are CommandItems. The inner loop skips any other FormItem in
        // the chain, and the walk returns as soon as it runs past the root. For example, item →
        // CommandItem → Container → CommandItem → null gives 2.
        int depth = 0;
        FormItem curParent = this.parent;
        while (curParent != null) {
            while ((curParent instanceof CommandItem) == false) {
                curParent = curParent.parent;
                if (curParent == null) {
                    return depth;
                }
            }
            if (curParent != null) {
                curParent = curParent.parent;
                depth++;
            }
        }
        return depth;
    }

    @Override
    protected void layoutContent( int firstLineWidth, int lineWidth,
            int availHeight ) {

        if (this.command.getCommandType() == 100) {
            this.rowExtent = lineWidth;
            this.contentHeight = 0;
            return;
        }
        if (this.hasSubCommands) {
            // Room for the indicator and padding is reserved before the label is laid out, then
            // added back to rowExtent.
            firstLineWidth -= this.indicatorWidth + this.padding;
            lineWidth -= this.indicatorWidth + this.padding;
        }
        super.layoutContent( firstLineWidth, lineWidth, availHeight );
        // For example, with lineWidth 100, indicatorWidth 5 and padding 2, the label is laid out
        // in 93 and rowExtent grows by 7.
        if (this.hasSubCommands) {
            this.rowExtent += this.indicatorWidth + this.padding;
            // A taller indicator raises the content height, and indicatorY keeps its earlier
            // value. Otherwise the indicator is centred: content 15 and indicator 5 give
            // indicatorY 5.
            if (this.indicatorHeight > this.contentHeight) {
                this.contentHeight = this.indicatorHeight;
            }
            else {
                this.indicatorY = (this.contentHeight - this.indicatorHeight) / 2;
            }
        }
    }

    @Override
    public void paintItem( int x, int y, int leftBorder, int rightBorder,
            Graphics g ) {
        super.paintItem( x, y, leftBorder, rightBorder, g );
        if (this.hasSubCommands) {
            paintIndicator( x, y, leftBorder, rightBorder, g );
        }
    }

    /**
     * Paints the indicator
     * 
     * @param x
     *            The x position of the bounding rectangle
     * @param y
     *            The y position of the bounding rectangle
     * @param leftBorder
     *            The absolute left x position within the available rectangle
     * @param rightBorder
     *            The absolute right x position within the available rectangle
     */
    protected void paintIndicator( int x, int y, int leftBorder,
            int rightBorder, Graphics g ) {

        if (this.indicatorImage != null) {
            final int imageHeight = this.indicatorImage.getHeight();
            g
                    .drawImage( this.indicatorImage, rightBorder, y
                            + (this.contentHeight - imageHeight)
                            / 2, Graphics.RIGHT | Graphics.TOP );
        }
        else {
            final int xi = rightBorder - this.indicatorWidth;
            final int yi = y + this.indicatorY;
            g.fillTriangle( xi, yi, rightBorder, yi + this.indicatorHeight / 2,
                    xi, yi + this.indicatorHeight );
        }

        // Called from paintItem, so the popup is laid out again on every paint while open.
        if (this.opened) {
            final int startY = y;
            // paint submenu
            final int clipX = g.getClipX();
            final int clipWidth = g.getClipWidth();
            final int clipY = g.getClipY() - 1;
            final int clipHeight = g.getClipHeight();

            // The popup may use two thirds of the clip width and an equal height: a 240 px wide
            // clip gives 160 by 160.
            final int availWidth = clipWidth * 2 / 3;
            final int availHeight = availWidth;
            final int subMenuWidth = this.subCommands.measureWidth(
                    availWidth, availHeight, this.subMenuExtraWidth );
            final int subMenuHeight = this.subCommands.itemHeight;

            // Placement tries three options in turn. First, to the right of the item. Next,
            // right-aligned to the clip edge if that leaves it more than 10 px right of
            // leftBorder. Last, to the left of the item, but never left of clipX.
            int subMenuX = rightBorder + this.padding;
            if (subMenuX + subMenuWidth < clipX + clipWidth) {
                // menu fits on right side of current item
            }
            else if (clipX + clipWidth - subMenuWidth > leftBorder
                    + 10) {
                // align submenu on right borders
                subMenuX = clipX + clipWidth - (subMenuWidth + 1);
            }
            else {

                subMenuX = Math.max( leftBorder - subMenuWidth, clipX );
            }
            // Moves the popup up by the amount it overflows the clip bottom, but not above clipY.
            // With clipY -1, clipHeight 320, y 250 and height 100, the overflow is 31, so y
            // becomes 219.
            if (y + subMenuHeight > clipY + clipHeight) {
                y = y - (y + subMenuHeight - (clipY + clipHeight));
                if (y < clipY) {
                    y = clipY;
                }
            }
            // Records how far the popup is displaced from this item's own paint origin.
            this.subCommands.offsetX = subMenuX - leftBorder;
            this.subCommands.offsetY = y - startY;
            // prepare
            this.subCommands.layoutWithHeight( clipHeight );

            // paint child list
            this.subCommands.paint( subMenuX, y, subMenuX, subMenuX
                    + subMenuWidth, g );
        }
    }

    @Override
    protected boolean handleKeyPressed( int keyCode, int gameAction ) {
        // Evaluated before the opened check, so getOwner() must be non-null on every press.
        final boolean selectKey = getOwner().isSelectKey( keyCode, gameAction );

        if (this.opened) {
            // LEFT counts only when it does not come from the 4 key, so digit keys can still
            // select children.
            if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                notifyPressStart();
            }
            else {
                this.subCommands.inputActive = true;
                if (!this.subCommands.handleKeyPressed( keyCode, gameAction )) {
                    // Digits 1 to 9 map to child indices 0 to 8; KEY_NUM3 selects index 2, and
                    // digits beyond the child count fall through.
                    if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                        final int index = keyCode - Canvas.KEY_NUM1;
                        if (index < this.subCommands.size()) {
                            return this.subCommands.get( index ).notifyPressStart();
                        }

                    }
                    notifyPressStart();
                }
            }
            return true;
        }
        else if (!this.hasSubCommands || this.actionMode == 0) {
            if (selectKey && this.actionMode != 0) {
                return notifyPressStart();
            }
        }
        else /* with subcommands */if (selectKey || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {

            return notifyPressStart();

        }
        return super.handleKeyPressed( keyCode, gameAction );
    }

    @Override
    protected boolean handleKeyReleased( int keyCode, int gameAction ) {
        if (this.focused || this.opened) {
            if (this.opened) {
                if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                    setOpened( false );
                    closeOtherSubMenus();
                }
                else if (!this.subCommands.handleKeyReleased( keyCode, gameAction )) {
                    if (keyCode >= Canvas.KEY_NUM1
                            && keyCode <= Canvas.KEY_NUM9) {
                        final int index = keyCode - Canvas.KEY_NUM1;
                        if (index < this.subCommands.size()) {
                            final CommandItem cmdItem = (CommandItem) this.subCommands
                                    .get( index );
                            if (cmdItem.actionMode != 0) {
                                cmdItem.closeOtherSubMenus();
                                // Activates the chosen child by replaying a FIRE release on it,
                                // after closing its sibling menus.
                                cmdItem.handleKeyReleased( 0,
                                        Canvas.FIRE );
                                return true;
                            }
                        }
                        return false;
                    }
                    // UP and DOWN left unhandled by the list are passed back unconsumed, so the
                    // menu stays open while focus moves.
                    if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                        return false;
                    }
                    setOpened( false );
                    closeOtherSubMenus();
                }
                
                return true;
            }
            final boolean selectKey = getOwner().isSelectKey( keyCode, gameAction );
            // Opening closes sibling menus first, so only one submenu at a level is open at a
            // time.
            if (this.hasSubCommands
                    && this.actionMode != 0) {
                if (selectKey || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                    closeOtherSubMenus();
                    setOpened( true );
                    return true;
                }
            }
            else if (selectKey && this.actionMode != 0) {
                closeOtherSubMenus();
                final NamedElement screen = getOwner();
                if (screen == null) {
                    Log.log("error", "unnamed.CommandItem", 468, "Unable to retrieve screen for " + this + ", parent=",
                            this.parent );
                }
                screen.handleCommand( this.command );
                return true;
            }
        }
        return super.handleKeyReleased( keyCode, gameAction );
    }

    /**
     * Opening needs subCommands to exist, so it is only valid on items with children. Closing
     * clears focus to -1 and the scroll offset to 0, so the next open starts at the first child.
     */
    public void setOpened( boolean opened ) {
        this.opened = opened;
        if (opened) {
            this.subCommands.show();
            this.subCommands.showAt( getDisplay(), 0 );
            this.subCommands.setFocusIndex( 0 );

        }
        else if (this.subCommands != null) {
            this.subCommands.onHide();
            this.subCommands.setFocusIndex( -1 );
            this.subCommands.setScrollOffset( 0 );
        }
    }

    @Override
    public void applyStyle( LayoutData layoutData ) {
        super.applyStyle( layoutData );
        // The style attribute 146 names an image. When it loads, it replaces the triangle and sets
        // the indicator size to the image size; a load failure is logged and the triangle is kept.
        if (this.hasSubCommands) {
            final String childIndicatorStr = layoutData
                    .getAttribute( 146 );
            if (childIndicatorStr != null) {
                try {
                    this.indicatorImage = StyleCatalog.loadImage(
                            childIndicatorStr, this, true );
                    this.indicatorWidth = this.indicatorImage.getWidth();
                    this.indicatorHeight = this.indicatorImage.getHeight();
                }
                catch (final IOException e) {
                    Log
                            .log(
                                    "error",
                                    "unnamed.CommandItem",
                                    603,
                                    "Unable to load command-child-indicator[ " + childIndicatorStr + "] ",
                                    e );
                }
            }
        }
        // The triangle falls back to a square the size of the font height only when indicatorWidth
        // is zero.
        if (this.hasSubCommands && this.indicatorImage == null) {
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            if (this.indicatorWidth == 0) {
                this.indicatorWidth = this.font.getHeight();
                this.indicatorHeight = this.indicatorWidth;
            }
        }
    }

    @Override
    public void applyStyleFlagged( LayoutData layoutData, boolean reset ) {
        super.applyStyleFlagged( layoutData, reset );
    }

    @Override
    public void handleEvent( long time, AnimationState state ) {
        super.handleEvent( time, state );
        // Animation events reach the child list only while it is open and this item is
        // interactive.
        if (this.opened && this.interactive) {
            this.subCommands.handleEvent( time, state );
        }
    }

    @Override
    protected void onHide() {
        // Hiding this item also hides its child list and closes it, so it does not reappear
        // opened.
        if (this.hasSubCommands) {
            this.subCommands.onHide();
            if (this.opened) {
                setOpened( false );
            }
        }

        super.onHide();
    }

    /**
     * Searches the whole open path. If the item is a direct child, it is focused; otherwise the
     * search moves on through the currently focused child, which is cast to CommandItem.
     */
    public void selectChild( FormItem item ) {
        if (this.hasSubCommands) {
            final int index = this.subCommands.indexOf( item );
            if (index != -1) {
                this.subCommands.setFocusIndex( index );
            }
            else if (this.subCommands.focusedChild != null) {
                ((CommandItem) this.subCommands.focusedChild)
                        .selectChild( item );
            }
        }
    }

    @Override
    protected void onStyleRemoved( LayoutData layoutData ) {
        // A style change closes the popup, because its layout depends on the style being removed.
        if (this.opened) {
            setOpened( false );
        }
        super.onStyleRemoved( layoutData );
    }
}
