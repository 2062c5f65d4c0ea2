/*
 * Stand-in for the JSR-75 PIM entry point (the phone book), used when running in the emulator;
 * on a phone the platform provides it.
 *
 * The contact list is read from the UTF-8 text file named by the system property
 * "imsy.phonebook": one contact a line, "Name;number[;number...]"; an empty name gives a contact
 * without a formatted name, as a phone has for an entry saved with a number only. Blank lines and
 * lines starting with # are skipped. Without the property, or when the file is missing or empty,
 * the phone book is empty. The file is read again on every items() call, so edits show at the
 * next read. The list is read only.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Opens the phone's PIM lists; this stand-in has the contact list only.
 */
public class PIM {
    /** List type of the contact list. */
    public static final int CONTACT_LIST = 1;
    /** Open mode: read only. */
    public static final int READ_ONLY = 1;

    /** The system property naming the phone-book file. */
    static final String PHONEBOOK_PROPERTY = "imsy.phonebook";

    private static final PIM INSTANCE = new PIM();

    protected PIM() {
    }

    /** The PIM of this device. */
    public static PIM getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a PIM list.
     *
     * @param pimListType only {@link #CONTACT_LIST} exists here
     * @param mode only {@link #READ_ONLY} is allowed: the file phone book is not written
     * @throws PIMException for another list type or mode
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no PIM list of type " + pimListType + " on this device");
        }
        if (mode != READ_ONLY) {
            throw new PIMException("the phone book can only be opened read only");
        }
        return new FileContactList(System.getProperty(PHONEBOOK_PROPERTY));
    }

    /** The contact list backed by the phone-book file. */
    private static final class FileContactList implements ContactList {
        private final String path;

        FileContactList(String path) {
            this.path = path;
        }

        public Enumeration items() throws PIMException {
            List<Contact> contacts = new ArrayList<Contact>();
            if (this.path == null || this.path.length() == 0 || !new File(this.path).isFile()) {
                return Collections.enumeration(contacts);
            }
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(this.path), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                        continue;
                    }
                    contacts.add(FileContact.parse(trimmed));
                }
            } catch (IOException e) {
                throw new PIMException("cannot read the phone book " + this.path + ": " + e);
            }
            return Collections.enumeration(contacts);
        }

        public void close() {
            // Nothing stays open: each items() call reads the file and closes it.
        }
    }

    /** One line of the phone-book file: its formatted name and its numbers. */
    private static final class FileContact implements Contact {
        private final String name;
        private final List<String> numbers;

        private FileContact(String name, List<String> numbers) {
            this.name = name;
            this.numbers = numbers;
        }

        /** Parses "Name;number[;number...]"; empty numbers are dropped. */
        static FileContact parse(String line) {
            String[] parts = line.split(";", -1);
            List<String> numbers = new ArrayList<String>();
            for (int i = 1; i < parts.length; i++) {
                String number = parts[i].trim();
                if (number.length() > 0) {
                    numbers.add(number);
                }
            }
            return new FileContact(parts[0].trim(), numbers);
        }

        public int countValues(int field) {
            if (field == FORMATTED_NAME) {
                return this.name.length() > 0 ? 1 : 0;
            }
            if (field == TEL) {
                return this.numbers.size();
            }
            return 0;
        }

        public String getString(int field, int index) {
            checkIndex(field, index);
            return field == FORMATTED_NAME ? this.name : this.numbers.get(index);
        }

        public int getAttributes(int field, int index) {
            checkIndex(field, index);
            // The file records no attributes (mobile, home, preferred ...) for its numbers.
            return ATTR_NONE;
        }

        private void checkIndex(int field, int index) {
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("field " + field + " has no value at " + index);
            }
        }
    }
}
