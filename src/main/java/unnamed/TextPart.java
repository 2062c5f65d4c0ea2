/*
 * Wraps one string; appendTo writes it into a StringBuffer, and toString returns the same string.
 */
package unnamed;

public class TextPart implements TextAppendable {

    protected String text;


    public TextPart( String text ) {
        this.text = text;
    }

    public String toString() {
        return this.text;
    }

    public void appendTo( StringBuffer buffer ) {
        buffer.append( this.text );
    }
}
