import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void logosTitleSequenceAndMainMenu() {
        until(canvas.menuScreen, 1, 200);
        frames(10);
        press(SOFT_LEFT);
        until(canvas.menuScreen, 2, 100);
    }
}
