package ru.org.brivibex;

/** The videos of the folder "path" (PersonMediaActivity). */
public class PersonKinoActivity extends PersonMediaActivity {
	public PersonKinoActivity() {
		super(GeneralConst.MASKA_MP4, GeneralConst.MASKA_3GP);
	}
}
