import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void musicPromptLeadsToTheMainMenu() throws Exception {
        final GameScreen screen = Phone.start("SpaceFalconCommander");
        Phone.awaitMusicPrompt(screen);
        Phone.press(screen, Phone.DOWN);
        assertEquals(1, Phone.getInt(screen, "cursorIndex"));
        Phone.press(screen, Phone.FIRE);
        assertEquals(0, Phone.getInt(screen, "menuMode"));
        assertEquals(false, SpaceFalconCommander.getInstance().musicOn);
    }
}
