package hms;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The base of tests that build projects: the program keeps its own files under the home
 * directory, so for each test user.home points at the test's temporary folder and is put back
 * afterwards.
 */
public abstract class TemporaryHomeTest {

    /** The test's temporary folder, which is also the home directory while the test runs. */
    @TempDir
    protected Path home;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }
}
