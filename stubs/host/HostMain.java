package host;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.flightrecorder.internal.Activator;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host program and its dashboard server: runs this module's bundle in an embedded
 * Felix framework, builds its container and answers dashboard commands read from standard input, one
 * line each.
 */
public final class HostMain {

	private HostMain() {
	}

	public static void main(final String[] args) throws Exception {
		final Map<String, Object> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		final Felix framework = new Felix(config);
		framework.start();
		final BundleContext context = framework.getBundleContext();

		final Activator activator = new Activator();
		activator.start(context);
		final ServiceReference<?> reference = context.getServiceReference(ServicesBinder.class.getName());
		final Builder builder = new Builder((ServicesBinder) context.getService(reference));
		final Set<DashBoardAction> actions = builder.getExtensions(DashBoardAction.class);

		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			System.out.println(answer(actions, line));
		}

		activator.stop(context);
		framework.stop();
		framework.waitForStop(0);
		System.exit(0);
	}

	private static String answer(final Set<DashBoardAction> actions, final String line) {
		for (final DashBoardAction action : actions) {
			if (action.canHandleMessage(line)) {
				return action.execute(line);
			}
		}
		return "could not understand: '" + line + "'";
	}
}
