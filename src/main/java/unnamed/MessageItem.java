/*
 * Shows a message entry built from a title image item with an optional new-message icon, a body
 * label, a subtitle label limited to two lines, and an optional attachment image item. The two
 * icons are loaded once for the class, and any load failure leaves that icon null. Height is
 * measured from the title and body only, with the available height fixed at 320. Painting puts the
 * subtitle and the title on the first row and the body below the title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageItem extends Container {
    private final ImageItem         titleItem;
    private final LabelItem         bodyItem;
    private final LabelItem         subtitleItem;
    private final ImageItem         attachmentItem;
    private static Image            attachmentImage;
    private static Image            newMsgImage;

    static {
        try {
            attachmentImage = Image.createImage( "/attachment.png" );
        }
        catch (final Exception ex) {
            attachmentImage = null;
        }
        try {
            newMsgImage = Image.createImage( "/NewMsgIndicator.png" );
        }
        catch (final Exception ex) {
            newMsgImage = null;
        }
    }

    public MessageItem( String title, boolean newMessage, String text,
            String subtitle, boolean hasAttachment, LayoutData layoutData ) {
        super( null, layoutData );
        // setNewMessage later swaps only this icon, so the flag can change after construction.
        this.titleItem = new ImageItem( title, newMessage ? newMsgImage
                : null, StyleCatalog.threadItemHeadlineStyle );
        this.bodyItem = new LabelItem( null, text, StyleCatalog.threadItemTextStyle );
        this.subtitleItem = new LabelItem( null, subtitle,
                StyleCatalog.threadItemTsStyle );
        this.subtitleItem.setMaxLines( 2 );
        if (hasAttachment) {
            this.attachmentItem = new ImageItem( null, attachmentImage,
                    StyleCatalog.defaultStyle );
        }
        else {
            this.attachmentItem = null;
        }
    }

    @Override
    protected int getMinContentWidth( int availWidth ) {
        // Reports 240 as the minimum width regardless of availWidth.
        return 240;
    }

    @Override
    protected int getContentHeight( int availWidth ) {
        final int availHeight = 320;
        // Clearing the cached layouts forces the preferred heights to be recomputed for this
        // availWidth.
        this.titleItem.cachedLayout = null;
        int height = this.titleItem.getPreferredHeight( availWidth,
                availWidth, availHeight );
        this.bodyItem.cachedLayout = null;
        height += this.bodyItem.getPreferredHeight( availWidth, availWidth,
                availHeight ) + gap;
        return height;
    }

    public void setNewMessage( boolean newMessage ) {
        this.titleItem.setImage( newMessage ? newMsgImage : null );
    }

    @Override
    protected void paintContent( Graphics g, int areaWidth, int areaHeight ) {
        this.subtitleItem.paint( 0, 0, 0, areaWidth, g );
        // The title's right border is reduced by the subtitle's natural width plus padding: with
        // areaWidth 240, subtitle 60 and padding 4, the title gets 176.
        int subtitleWidth = this.subtitleItem.naturalWidth + padding;
        this.titleItem.paint( 0, 0, 0, areaWidth - subtitleWidth, g );
        // The body starts one gap below the title's height from the paint just before, so the
        // title must be painted first.
        int bodyY = this.titleItem.itemHeight + gap;
        this.bodyItem.paint( 0, bodyY, 0, areaWidth, g );
    }
}
