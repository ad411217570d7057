package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's templates of every scope, in the order they were added. Names are looked up across
 * all scopes.
 */
public class TemplateManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user;
	private ArrayList<Template> templates;

	public TemplateManager(String user) {
		this.user = user;
		this.templates = new ArrayList<Template>();
	}

	public void addTemplate(Template t) {
		templates.add(t);
	}

	/**
	 * The first template with that name, or null.
	 */
	public Template getTemplate(String name) {
		for(Template t : templates) {
			if(t.name() != null && t.name().equals(name))
				return t;
		}
		return null;
	}

	/**
	 * A null template is ignored.
	 */
	public void removeTemplate(Template t) {
		if(t != null)
			templates.remove(t);
	}

	/**
	 * Clears the complement flag that applying a template leaves on it.
	 */
	public void resetTemplates() {
		for(Template t : templates)
			t.setComplement(false);
	}

	/**
	 * A new array, never null.
	 */
	public Template[] templates() {
		return templates.toArray(new Template[templates.size()]);
	}
}
