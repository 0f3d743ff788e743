/*
 * A FileProvider subclass with no members, so it behaves exactly like FileProvider.
 */
package brivario.project.rentalhouse.app.utils;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}
