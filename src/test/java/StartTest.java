import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void reachesMainMenu() throws Exception {
        Play.start();
        StringBuilder seen = new StringBuilder();
        int last = -2;
        for (int i = 0; i < 600 && Play.state() != 5; i++) {
            if (Play.state() != last) { last = Play.state(); seen.append(last).append(' '); }
            Play.frames(1);
            if (Play.state() == 50 && GameControls.promptStep == 1) Play.press(Play.FIRE);
            if (Play.state() == 4) Play.press(Play.FIRE);
        }
        System.out.println("seen " + seen);
        assertTrue(Play.until(5, 100));
    }
}
