/*
 * Lays out a container around one main item, with the side and bottom items handled by the base
 * container and this class. sizeItems grows the row height (rowExtent) to fit the main item and
 * then aligns either the main item or the side items inside that row; positionItems places the
 * bottom item below the row. Painting, animation and touch events are forwarded to the main item,
 * which gets the first chance at touch events before the base class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemContainer extends BaseContainer
{
  /**
   * Starts as an empty title label, so setItemText has an effect until setItem replaces it with
   * another kind of item.
   */
  FormItem mainItem = new LabelItem(null, null, StyleCatalog.titleStyle);
  
  public ItemContainer(NamedElement namedAncestor, LayoutData aLayoutDefinition)
  {
    super(namedAncestor, aLayoutDefinition);
  }
  
  /**
   * Does nothing when the main item is not a LabelItem.
   */
  public void setItemText(String aLabel, LayoutData aLayoutDefinition)
  {
    if ((this.mainItem instanceof LabelItem)) {
      ((LabelItem)this.mainItem).setText(aLabel, aLayoutDefinition);
    }
  }
  
  /**
   * Links the new item back to this container, styles it only when a layout is given, and then
   * runs relayout because the main item's size may have changed.
   */
  public void setItem(FormItem aNewItem, LayoutData aLayoutDefinition)
  {
    this.mainItem = aNewItem;
    this.mainItem.parentContainer = this;
    if (null != aLayoutDefinition) {
      this.mainItem.applyStyle(aLayoutDefinition);
    }
    relayout();
  }
  
  /**
   * After the base styling, the main item receives the entry under key 2 of this style and then
   * the entry under key 2 of the ancestor's layout, so the ancestor's entry is applied last.
   */
  public void applyStyle(LayoutData aStyleDefinition)
  {
    super.applyStyle(aStyleDefinition);
    
    LayoutData ldStyle = (LayoutData)aStyleDefinition.get(2);
    if (null != ldStyle) {
      this.mainItem.applyStyle(ldStyle);
    }
    if (null != this.ancestor)
    {
      ldStyle = (LayoutData)this.ancestor.layoutDefinition.get(2);
      if (null != ldStyle) {
        this.mainItem.applyStyle(ldStyle);
      }
    }
  }
  
  /**
   * Places the bottom item below the first row. Vertical alignment uses the space left in
   * availHeight.
   */
  protected void positionItems(int firstLineWidth, int lineWidth, int availHeight)
  {
    super.positionItems(firstLineWidth, lineWidth, availHeight);
    
    FormItem bItem = this.bottomItem;
    if (bItem.isVerticallyCentered()) {
      // Example: rowExtent 10, availHeight 40, item height 20 gives 10 + (40 - 30) / 2 = 15. Bottom
      // alignment would give 10 + 10 = 20.
      bItem.offsetY = (this.rowExtent + (availHeight - (this.rowExtent + bItem.height)) / 2);
    } else if (bItem.isBottomAligned()) {
      bItem.offsetY = (this.rowExtent + (availHeight - (this.rowExtent + bItem.height)));
    } else {
      bItem.offsetY = this.rowExtent;
    }
    if (bItem.isHorizontallyCentered()) {
      // Example: lineWidth 100 and width 40 give offsetX 30; right alignment would give 60.
      bItem.offsetX = ((lineWidth - bItem.width) / 2);
    } else if (bItem.rightAligned) {
      bItem.offsetX = (lineWidth - bItem.width);
    } else {
      bItem.offsetX = 0;
    }
  }
  
  protected void sizeItems(int firstLineWidth, int lineWidth, int availHeight)
  {
    super.sizeItems(firstLineWidth, lineWidth, availHeight);
    
    FormItem mItem = this.mainItem;
    
    // Starts from the row height left by the base sizing and grows it to the main item's measured
    // height, which is measured with the full line width for both the first and later lines.
    int heightConstraint = this.rowExtent;
    heightConstraint = Math.max(heightConstraint, mItem.measureHeight(lineWidth, lineWidth, availHeight));
    

    FormItem lItem = this.leftItem;
    FormItem rItem = this.rightItem;
    // When the row is taller than the main item, the main item is aligned inside the row and the
    // side items sit at the top. Otherwise the main item sets the height and the side items are
    // aligned instead. Example: a row of 30 with a centred main item of height 20 gives offsetY 5.
    if (heightConstraint > mItem.height)
    {
      if (mItem.isVerticallyCentered()) {
        mItem.offsetY = ((heightConstraint - mItem.height) / 2);
      } else if (mItem.isBottomAligned()) {
        mItem.offsetY = (heightConstraint - mItem.height);
      } else {
        mItem.offsetY = 0;
      }
      lItem.offsetY = 0;
      rItem.offsetY = 0;
    }
    else
    {
      mItem.offsetY = 0;
      
      if (lItem.isVerticallyCentered()) {
        // The shift halves the spare height; for a negative spare it rounds down, so -3 gives -2.
        lItem.offsetY = (heightConstraint - lItem.height >> 1);
      } else if (lItem.isBottomAligned()) {
        lItem.offsetY = (heightConstraint - lItem.height);
      } else {
        lItem.offsetY = 0;
      }
      if (rItem.isVerticallyCentered()) {
        rItem.offsetY = (heightConstraint - rItem.height >> 1);
      } else if (rItem.isBottomAligned()) {
        rItem.offsetY = (heightConstraint - rItem.height);
      } else {
        rItem.offsetY = 0;
      }
    }
    // rowExtent now includes the main item's height.
    this.rowExtent = heightConstraint;
    if (mItem.isHorizontallyCentered()) {
      mItem.offsetX = ((lineWidth - mItem.width) / 2);
    } else if (mItem.isRightAligned()) {
      mItem.offsetX = (lineWidth - mItem.width);
    } else {
      mItem.offsetX = 0;
    }
  }
  
  protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g)
  {
    super.paintItem(x, y, leftBorder, rightBorder, g);
    
    FormItem mItem = this.mainItem;
    // The left and right borders passed to the main item are its own horizontal span, not the
    // borders given to this method.
    mItem.paint(x + mItem.offsetX, y + mItem.offsetY, x + mItem.offsetX, x + mItem.offsetX + mItem.width, g);
  }
  
  public void animate(long timeDelta, AnimationState as)
  {
    super.animate(timeDelta, as);
    
    this.mainItem.animate(timeDelta, as);
  }
  
  /**
   * The main item gets the press first, but only when the container is unlocked and the item has
   * touch flags set. The base class handles the press if the item does not absorb it.
   */
  protected boolean handlePress(int x, int y)
  {
    FormItem main = this.mainItem;
    
    boolean absorbed = false;
    if ((!this.locked) && (main.touchFlags != 0)) {
      absorbed = main.handlePress(x, y);
    }
    if (!absorbed) {
      absorbed = super.handlePress(x, y);
    }
    return absorbed;
  }
  
  /**
   * Same order as handlePress, applied to releases.
   */
  protected boolean handleRelease(int x, int y)
  {
    FormItem main = this.mainItem;
    
    boolean absorbed = false;
    if ((!this.locked) && (main.touchFlags != 0)) {
      absorbed = main.handleRelease(x, y);
    }
    if (!absorbed) {
      absorbed = super.handleRelease(x, y);
    }
    return absorbed;
  }
  
  /**
   * Same order as handlePress, applied to drags.
   */
  protected boolean handleDrag(int x, int y)
  {
    FormItem main = this.mainItem;
    
    boolean absorbed = false;
    if ((!this.locked) && (main.touchFlags != 0)) {
      absorbed = main.handleDrag(x, y);
    }
    if (!absorbed) {
      absorbed = super.handleDrag(x, y);
    }
    return absorbed;
  }
}
