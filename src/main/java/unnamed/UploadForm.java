/*
 * Builds an LCDUI form with three text fields and a two-choice exclusive group, and serves as its
 * own command listener. Back clears the inputs, sets ScreenManager fields, starts a transition and
 * shows the game canvas again. Upload fills empty fields with default text, percent-encodes the
 * values into a query URL and passes that URL to a new HttpTask.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public final class UploadForm implements CommandListener {
	public Form form;
	
	private TextField levelNameField;
	private TextField levelDescriptionField;
	private TextField authorNameField;
	private ChoiceGroup difficultyGroup;
	
	private Command uploadCommand;
	private Command backCommand;
	
	public UploadForm() {
		form = new Form(null);
		// The maximum lengths are 10, 50 and 10 characters.
		levelNameField = new TextField("关卡名称", null, 10, TextField.ANY);
		levelDescriptionField = new TextField("关卡描述", null, 50, TextField.ANY);
		authorNameField = new TextField("上传者名称", null, 10, TextField.ANY);
		difficultyGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
		
		uploadCommand = new Command("上传", Command.OK, 1);
		backCommand = new Command("返回", Command.BACK, 1);
		
		difficultyGroup.append("易", null);
		difficultyGroup.append("难", null);
		form.append(levelNameField);
		form.append(levelDescriptionField);
		form.append(authorNameField);
		form.append(difficultyGroup);
		form.addCommand(uploadCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable s) {
		if (c.equals(this.backCommand)) {
			GameMidlet.game.setFullScreenMode(true);
			
			// Empties every field and reselects the first difficulty, so the form is blank the
			// next time it is shown.
			this.levelNameField.delete(0, this.levelNameField.size());
			this.levelDescriptionField.delete(0, this.levelDescriptionField.size());
			this.authorNameField.delete(0, this.authorNameField.size());
			this.difficultyGroup.setSelectedIndex(0, true);
			
			ScreenManager.state = 7;
			ScreenManager.active = true;
			ScreenManager.mode = 2;
			ScreenManager.transition(ScreenManager.target, -240, GameData.shapeData[2][0][1], (byte) 0);
			
			// Shows the game again after full-screen mode was restored at the top of this branch.
			GameMidlet.display.setCurrent(GameMidlet.game);
			GameMidlet.game.setState(1);
		}
		
		if (c.equals(this.uploadCommand)) {
			int difficultyIndex = this.difficultyGroup.getSelectedIndex();
			
			// Index 0 maps to 0 and 1 maps to 1. Any other result, including -1 for no selection,
			// leaves 0.
			int difficulty = 0;
			if (difficultyIndex == 0) {
				difficulty = 0;
			} else if (difficultyIndex == 1) {
				difficulty = 1;
			}
			
			try {
				// An empty field is replaced by a default: xxx for the level and author names, and
				// good for the description.
				String levelName = (this.levelNameField.size() == 0) ? new String(("xxx").getBytes(), "UTF-8") : new String(this.levelNameField.getString().getBytes(), "UTF-8");
				String levelDescription = (this.levelDescriptionField.size() == 0) ? new String(("good").getBytes(), "UTF-8") : new String(this.levelDescriptionField.getString().getBytes(), "UTF-8");
				String authorName = (this.authorNameField.size() == 0) ? new String(("xxx").getBytes(), "UTF-8") : new String(this.authorNameField.getString().getBytes(), "UTF-8");
				
				// Each text value passes through encode; difficulty and appId are plain integers.
				String url = new StringBuffer()
				.append("http://game.example/physics/out/interface.action?method=upload")
				.append("&pointName=")
				.append(encode(levelName))
				.append("&pointDescription=")
				.append(encode(levelDescription))
				.append("&pointPlayerName=")
				.append(encode(authorName))
				.append("&pointType=")
				.append(difficulty)
				.append("&appId=")
				.append(2)
				.toString();
			
				new HttpTask(url, 1);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		
		}
	}
	
	/**
	 * The UTF-8 bytes of text for a query value: letters, digits and -_.~ as they are, every other
	 * byte as %XX, so that spaces, & and = stay inside the value.
	 */
	private static String encode(String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masks the signed byte to 0..255. Without this, non-ASCII bytes would be negative and
			// b >> 4 would index outside the hex digits. Byte -28 becomes 228, written %E4, and "a
			// b&" becomes a%20b%26.
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
				encoded.append((char) b);
			} else {
				encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return encoded.toString();
	}
}
