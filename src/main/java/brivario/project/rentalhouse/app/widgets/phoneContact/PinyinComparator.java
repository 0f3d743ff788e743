package brivario.project.rentalhouse.app.widgets.phoneContact;

import java.util.Comparator;

/**
 * Orders contacts by their letter A to Z with "#" last, and within a letter by the pinyin
 * initials of the name.
 */
public class PinyinComparator implements Comparator<ContactModel> {

    @Override
    public int compare(ContactModel o1, ContactModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (!l1.equals(l2)) {
            if (l1.equals("#")) return 1;
            if (l2.equals("#")) return -1;
            return l1.compareTo(l2);
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getContactName()).compareTo(parser.getSelling(o2.getContactName()));
    }
}
