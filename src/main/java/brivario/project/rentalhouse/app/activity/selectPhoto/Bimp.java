package brivario.project.rentalhouse.app.activity.selectPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the pictures already chosen, shared by the photo picking screens. The grid counts them
 * against the limit of nine.
 */
public class Bimp {
    public static List<String> drr = new ArrayList<String>();
}
