/*
 * Tracks a yes/no dialog outcome: confirmed starts true, and commandAction clears it once when the
 * command's type is ITEM (8) or CANCEL (3).
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class DialogListener implements CommandListener
{
    public boolean confirmed;

    public DialogListener()
    {
        new Command("是", Command.ITEM, 1);
        new Command("否", Command.CANCEL, 1);

        confirmed = true;
    }
    public final void commandAction(Command command, Displayable displayable)
    {
        if (confirmed && (command.getCommandType() == 8 || command.getCommandType() == 3))
        {
            confirmed = false;
        }
    }
}
