/*
 * Shows the fixed help and about text with a single back command, and the form listens to its own
 * commands. Pressing back puts the game canvas on the display again and clears game.helpShown.
 */
package tank;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {

  public BeerThrowCanvas game;
  public PirateMIDlet midlet;
  public Command backCommand = new Command("返回", Command.OK, 2);

  public HelpForm(String title) {
    super(title);
    setCommandListener(this);
    addCommand(backCommand);
    append("左右键(或数字键4和6)可以移动炮船；上下键(或数字键2和8)可以调整发射方向；"
    + "数字键5第一次确定发射力度，第二次为发射。\n消灭一个海盗加10分,被打死减10分。\n"
    + "进入积分排名界面后可以按数字键5退回到主界面。\n"
      + "  \n              关于\n版本：1.11\n详情请访问：\nwww.pirategame.example\n"
      + "客户服务：\n请发信至\nservice@pirategame.example\n或致电 000－00000000\n\n"
      + "技术提供：\n示例工作室\n");

  }

  /**
   * midlet and game must be assigned before back is pressed, because both are dereferenced here.
   */
  public void commandAction(Command c, Displayable s) {
    if (c == backCommand) {
      Display.getDisplay(midlet).setCurrent(game);
      game.helpShown = false;
    }

  }
}
