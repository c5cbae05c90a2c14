package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program as a user meets it on a fresh install, and the README's start command
 * (`mvn -B -ntp test -Dtest=AppStartTest`): it prints the texts of each screen it reaches and writes PNGs
 * of them to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void freshInstallContinuesWithoutLoginDownloadsTheDictionaryAndReturnsToMain() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        // The sample dictionary must have been written by the download, not just finished.
        assertFalse("the database is filled from the sample dictionary", main.isDbEmpty());
        // The key "hundsv" must resolve to the sample word "hund".
        assertEquals("hund", main.getViewModel().getWord("hundsv", false).getWord());
    }
}
