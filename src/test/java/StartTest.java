import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesThenTitleThenAKeyStartsPlayAtTheStartCell() throws Exception {
        GameCanvas2 game = TestGame.start();
        assertTrue(TestGame.sawFirstSplash);
        assertTrue(TestGame.sawSecondSplash);
        assertTrue(TestGame.sawTitle);
        assertEquals(TestGame.startX, TestGame.playX);
        assertEquals(25, TestGame.startX);
    }
}
