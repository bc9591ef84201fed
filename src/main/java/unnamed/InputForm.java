/*
 * Single-field text entry form for MenuScreen. The constructor builds a TextField from the given
 * label, initial text, size and constraints, adds an OK command and, if requested, a Cancel
 * command, then registers itself as the command listener. OK passes the field's text to
 * listener.sendToFriend; Cancel calls listener.onCancel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener
{
	private Command okCommand;
	private Command cancelCommand;
	private TextField textField;
	private MenuScreen listener;

	public InputForm( MenuScreen listener, String form_title, String field_label, String field_text, int maxsize, int constraints, String ok_label, String cancel_label, boolean cancel ) {
		super(form_title);

		this.listener = listener;

		this.textField = new TextField( field_label, field_text, maxsize, constraints );
		this.append( this.textField );

		this.okCommand = new Command( ok_label, Command.OK, 0 );
		this.addCommand( this.okCommand );

		// add a cancel command, if needed
		if( cancel ) {
			this.cancelCommand = new Command( cancel_label, Command.CANCEL, 0 );
			this.addCommand( this.cancelCommand );
		}

		this.setCommandListener( this );
	}

	public final String getText()
	{
		return this.textField.getString();
	}

	public final void commandAction( Command c, Displayable d )
	{
		if( c == this.okCommand )
			this.listener.sendToFriend( this.getText() );
		else
		if( c == this.cancelCommand )
			this.listener.onCancel();
	}
}
