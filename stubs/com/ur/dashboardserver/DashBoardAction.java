package com.ur.dashboardserver;

/**
 * Stand-in for the host's dashboard server: a text command that a module serves.
 */
public interface DashBoardAction {

	boolean canHandleMessage(String input);

	String execute(String input);
}
