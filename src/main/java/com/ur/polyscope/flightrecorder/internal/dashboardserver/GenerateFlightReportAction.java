/*
 * Handles a dashboard text command that asks for a flight report, either the system configuration
 * report or a chosen kind, and replies with a status string. canHandleMessage accepts the bare
 * command or the form with one argument. execute maps that argument through optionsMap to a
 * trigger type and asks FlightRecorder to record an incident. It then polls the report task for up
 * to five minutes. Success is reported only after FlightRecorderReporter can find a stored report
 * with the returned id.
 */
package com.ur.polyscope.flightrecorder.internal.dashboardserver;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.ReadOnlyDashboardAction;
import com.ur.dashboardserver.ScriptActionDefinitionParser;
import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.ReportDescription;
import com.ur.util.Waiting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@ReadOnlyDashboardAction
public class GenerateFlightReportAction implements DashBoardAction {

	/**
	 * The one-argument form; execute reads its argument with getArgument(0, input).
	 */
	private static final ScriptActionDefinitionParser GENERATE_FR_BY_TYPE = new ScriptActionDefinitionParser(
			"generate flight report <arg>");

	private static final ScriptActionDefinitionParser GENERATE_SYSTEM_FR = new ScriptActionDefinitionParser(
			"generate flight report");

	private FlightRecorder flightRecorder;
	private FlightRecorderReporter flightRecorderReporter;
	private Map<String, FlightRecorderTriggerType> optionsMap;

	@Inject
	public GenerateFlightReportAction(FlightRecorder flightRecorder,
									  FlightRecorderReporter flightRecorderReporter) {
		this.flightRecorder = flightRecorder;
		this.flightRecorderReporter = flightRecorderReporter;
		initOptionsMap();
	}

	@Override
	public boolean canHandleMessage(String input) {
		return GENERATE_SYSTEM_FR.isMatch(input) || GENERATE_FR_BY_TYPE.isMatch(input);
	}

		@Override
	public String execute(String input) {
		// Default for the bare command; it is replaced only when the one-argument form matches.
		FlightRecorderTriggerType triggerType = FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT;

		if (GENERATE_FR_BY_TYPE.isMatch(input)) {
			String inputArgument = GENERATE_FR_BY_TYPE.getArgument(0, input);

			// The assignment happens inside the test, so a miss leaves triggerType null and
			// returns at once. The lookup is case-insensitive, so "Controller" maps to
			// CONTROLLER_REPORTED_ERROR. The listed options come from a HashMap, so their order is
			// unspecified.
			if ((triggerType = optionsMap.get(inputArgument.toLowerCase())) == null) {
				return "Invalid Argument \"" + inputArgument + "\". Supported options are " + Arrays.toString(optionsMap.keySet().toArray());
			}
		}

		final ReportDescription report = flightRecorder.reportIncident(triggerType);

		if (report == null) {
			return "Error: Unable to generate flight report";
		}

		// Polls until the report task finishes, and yields false if five minutes pass first.
		boolean doneInTimeLimit = Waiting.until(new Waiting.ItHappens() {
			@Override
			public boolean itHappened() {
				return report.getReportTask().isDone();
			}
		}, 5, TimeUnit.MINUTES);

		if (!doneInTimeLimit) {
			return "Error: Timed out while generating flight report";
		}

		// A finished task alone is not enough: the reply claims success only if the reporter can
		// open a report file for this id.
		if (flightRecorderReporter.getReport(report.getReportId()) != null) {
			return "Flight Report generated with id: " + report.getReportId();
		} else {
			return "Error: Unable to generate flight report";
		}
	}

	/**
	 * Keys must stay lowercase because execute lowercases the argument before the lookup.
	 */
	private void initOptionsMap() {
		optionsMap = new HashMap<>();
		optionsMap.put("software", FlightRecorderTriggerType.SOFTWARE_FAILURE);
		optionsMap.put("controller", FlightRecorderTriggerType.CONTROLLER_REPORTED_ERROR);
		optionsMap.put("system", FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT);
	}
}
