package gr.dormetix.csse.ai.myplanner.data;

import gr.dormetix.csse.ai.myplanner.DefaultTemplates;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Shared setup of the data package tests: the client's time zone, dates in 2024, the wire. */
final class Fixtures {

	static final TimeZone TZ = TimeZone.getTimeZone("Europe/Athens");

	private Fixtures() {
	}

	/** month 1-12 of 2024, in TZ (1 January 2024 is a Monday). */
	static Date at(int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance(TZ, Locale.ENGLISH);
		cal.clear();
		cal.set(2024, month - 1, day, hour, minute);
		return cal.getTime();
	}

	/** A copy as the other side of the socket or the .spdata file gets it. */
	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** The data of a new user, built as FileManager.loadUserData builds it. */
	static MyPlannerData newUser(String user) {
		TaskManager tasks = new TaskManager(user);
		TemplateManager templates = new TemplateManager(user);
		for (Template t : DefaultTemplates.getDefaultTemplates())
			templates.addTemplate(t);
		return new MyPlannerData(user, tasks, new LocationManager(user), new BinaryManager(user, tasks), templates,
				new DomainManager(user), new LocationClassManager(user), new BinaryManager(user, tasks),
				new BinaryManager(user, tasks), new BinaryManager(user, tasks));
	}
}
