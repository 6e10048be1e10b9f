package pt.sapo.android.transportes;

/**
 * An entry of the action bar's list navigation: an icon and a title.
 */
public class ActionBarMenuItem {

	private final int icon;
	private final String title;

	public ActionBarMenuItem(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
