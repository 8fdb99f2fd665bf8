package lib.common;

/**
 * An author's name as the catalogue entry gives it: last name and first name.
 */
public class Author {
	private final String lastName;
	private final String firstName;

	public Author(String lastName) {
		this(lastName, "");
	}

	public Author(String lastName, String firstName) {
		this.lastName = lastName.trim();
		this.firstName = firstName.trim();
	}

	@Override
	public String toString() {
		return firstName.length() == 0 ? lastName : lastName + ", " + firstName;
	}
}
