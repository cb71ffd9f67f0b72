/*
 * Builds two dated folders, one holding a nested file, plus a loose file. It keeps ".20130501" and
 * checks that everything else is gone while the kept folder's contents remain.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertArrayEquals;

import alneRix.android.my730HK.control.DirectoryController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryControllerTest {

	@Test
	public void deleteFolderExceptKeepsOnlyThatDatesFolder() throws Exception {
		File files = new File(DirectoryController.getSDCardRoot(), "Android/data/alneRix.android.my730HK/files");
		new File(files, ".20130430/uploads").mkdirs();
		// A file nested two levels down means the old folder can be removed only by deleting its
		// children first.
		new File(files, ".20130430/uploads/a.png").createNewFile();
		new File(files, ".20130501/uploads").mkdirs();
		// A plain file at the top level must be removed too, not only folders.
		new File(files, "stray.txt").createNewFile();

		DirectoryController.deleteFolderExcept("20130501");
		assertArrayEquals(new String[] { ".20130501" }, files.list());
		// The kept folder's own children are left untouched.
		assertArrayEquals(new String[] { "uploads" }, new File(files, ".20130501").list());
	}
}
