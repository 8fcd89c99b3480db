/*
 * A form for entering a name after a top-five result. Saving adds the name, points and elapsed
 * seconds to one of GameCanvas2's two rankings, chosen by stage. It then clears the field, sends
 * the matching menu command, and shows the game screen's menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameForm extends Form implements CommandListener {

    /**
     * Accepts at most 3 characters.
     */
    TextField nameField = new TextField("请输入姓名", "", 3, TextField.ANY);
    Command saveCommand = new Command("保存", Command.OK, 1);

    NameForm() {
        super("恭喜进入前五名");
        addCommand(saveCommand);
        setCommandListener(this);
        append(nameField);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Stage 0 selects circusRanking and menu command 3; any other stage selects skyRanking and
        // command 4.
        if (Squirrel.gameScreen.stage == 0) {
            GameCanvas2.circusRanking.addScore(nameField.getString(), Squirrel.gameScreen.points, Squirrel.gameScreen.player.elapsedSeconds);
        } else {
            GameCanvas2.skyRanking.addScore(nameField.getString(), Squirrel.gameScreen.points, Squirrel.gameScreen.player.elapsedSeconds);
        }
        // Cleared so that the next entry starts empty.
        nameField.setString("");
        if (Squirrel.gameScreen.stage == 0) {
            Squirrel.gameScreen.onMenuCommand(3, "");
        } else {
            Squirrel.gameScreen.onMenuCommand(4, "");
        }
        Display.getDisplay(Squirrel.instance).setCurrent(Squirrel.gameScreen.menu);
    }
}
