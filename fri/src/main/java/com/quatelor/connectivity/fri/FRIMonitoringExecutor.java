package com.quatelor.connectivity.fri;

import com.quatelor.common.CommonUtil;
import com.quatelor.common.NamedSingleThreadFactory;
import com.quatelor.common.ThreadUtil;
import com.quatelor.common.UncaughtExceptionLogHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FRIMonitoringExecutor class exposes the function to close the communication
 * session. It provides the function to activate FRI Event Listeners and build
 * the FRIChannelInformation-Object
 * 
 * 
 */
class FRIMonitoringExecutor implements ICompoundEventListener, ISPRStateListener {

	private static final Logger LOG = LoggerFactory.getLogger(FRIMonitoringExecutor.class);

	// session setup instances
	private FRIManagerModule _friManagerModule;
	private Device _device;

	// parameter name
	private static final String HOST_NAME = "RemoteHost";
	private static final String REMOTE_PORT = "RemotePort";
	private static final String SEND_PERIOD = "SendPeriod";
	private static final String RECEIVE_PERIOD = "ReceivePeriod";
	private static final String DEVICE_NAME = "DeviceName";
	private static final String CONTROLLER_PORT = "ControllerPort";

	// session state report (system)
	private static final String JITTER = "Jitter";
	private static final String QUALITY = "Quality";
	private static final String LATENCY = "Latency";
	private static final String TIMESTAMP = "osTimeStamp";
	private static final String FRI_SESSION_STATE = "FRIState";

	// SPR - objects
	private List<IFRISessionListener> _eventListenerList = new LinkedList<IFRISessionListener>();
	private ICommandContainer _friMonitoringSPRExecutor;
	private SPR _friMonitoringSPR;
	private FRIChannelInformationBuilder _friChannelInfoBuilder;
	private NamedSingleThreadFactory _namedThreadFactory;

	private ExecutorService _listenerWorker;

	private final AtomicBoolean _isDisposed = new AtomicBoolean(false);

	/**
	 * Constructor
	 * 
	 * @param device
	 *            the device
	 */
	FRIMonitoringExecutor(Device device) {
		this._device = device;
	}

	/**
	 * Creates a SPR for monitoring the FRI communication.
	 * 
	 * @param hostName
	 *            IP address of client
	 * @param remotePort
	 *            port number on which the client receives data
	 * @param controllerPort
	 *            port number on which the server receives data
	 * @param sendTime
	 *            the send timer is a multiple of 1ms
	 * @param receiveMultiplier
	 *            the receive timer is a multiple of the send timer
	 */
	SPR createFRIMonitorSPR(String hostName, int remotePort, int controllerPort, int sendTime, int receiveMultiplier) {
		_friChannelInfoBuilder = new FRIChannelInformationBuilder();

		_friMonitoringSPR = new SPR("FRIMonitoringSPR_" + _device.getName());
		RobotObserver lbrObserver = new RobotObserver("LBRExtTorqueObs", _device.getName(), _friMonitoringSPR);
		_friManagerModule = new FRIManagerModule();
		// The instance name is later used to address the module in GetFRIChannelInfo requests.
		_friManagerModule.setInstanceName("FRI_" + hostName + "_" + controllerPort);

		_friManagerModule.addParameter(DEVICE_NAME, _device.getName());
		_friManagerModule.addParameter(HOST_NAME, hostName);
		_friManagerModule.addParameter(REMOTE_PORT, remotePort);
		_friManagerModule.addParameter(SEND_PERIOD, sendTime);
		// The receive period is in the same unit as the send period. For example, sendTime 5 with
		// receiveMultiplier 10 gives a receive period of 50.
		_friManagerModule.addParameter(RECEIVE_PERIOD, receiveMultiplier * sendTime);
		_friManagerModule.addParameter(CONTROLLER_PORT, controllerPort);

		_friMonitoringSPR.addModule(lbrObserver);
		_friMonitoringSPR.addModule(_friManagerModule);

		// The SPR is flagged as an observer before it is executed.
		_friMonitoringSPR.getRuntime().setObserverSPR(true);

		_friMonitoringSPR.addAssignment(_friManagerModule.getAxisDriveStateMsr(),
				lbrObserver.getOutPort("axisDriveStateMsr"));
		_friMonitoringSPR.addAssignment(_friManagerModule.getTimeStamp(), lbrObserver.getOutPort(TIMESTAMP));
		_friMonitoringSPR.addAssignment(_friManagerModule.getAxisQCmdT1m(), lbrObserver.getCommandedJointOutport());
		_friMonitoringSPR.addAssignment(_friManagerModule.getAxisQMsr(), lbrObserver.getMeasuredJointOutport());
		_friMonitoringSPR.addAssignment(_friManagerModule.getAxisTauCmdT1m(), lbrObserver.getAxisTauCmdT1m());
		_friMonitoringSPR.addAssignment(_friManagerModule.getExtMsrJointTorque(),
				lbrObserver.getExtMeasuredJointTorqueOutport());
		_friMonitoringSPR.addAssignment(_friManagerModule.getAxisTauMsr(), lbrObserver.getMeasuredJointTorqueOutport());
		_friMonitoringSPR.addAssignment(_friManagerModule.getControlMode(), lbrObserver.getAxisCtrlMode());
		_friMonitoringSPR.addAssignment(_friManagerModule.getExternalForceMsr(), lbrObserver.getMeasuredForceOutport());
		_friMonitoringSPR.addAssignment(_friManagerModule.getSafetyStopState(),
				_friMonitoringSPR.getGlobalDataServiceModule().getSafetyStopRequest());
		_friMonitoringSPR.addAssignment(_friManagerModule.getOperationMode(),
				_friMonitoringSPR.getGlobalDataServiceModule().getOperationMode());

		// Both listeners are attached before executeSPR, so early events and state changes are not
		// missed.
		_friMonitoringSPR.getRuntime().addAsyncCompoundEventListener(this);
		_friMonitoringSPR.getRuntime().addSyncStateListener(this);

		this._friMonitoringSPRExecutor = ((SunriseController) getDevice().getController()).executeSPR(_friMonitoringSPR);

		// wait a moment to ensure that the SPR runtime environment is
		// available
		final boolean sprIsActive = _friMonitoringSPR.getRuntime().waitForActive(1000L, TimeUnit.MILLISECONDS);

		if (!sprIsActive) {
			throw new IllegalStateException("FRI-Session could not be established.");
		}
		return _friMonitoringSPR;
	}

	private Device getDevice() {
		return _device;
	}

	/**
	 * Close FRI communication, unregister state listener if necessary.
	 */
	void friClose() {
		// Closing is refused while the session state is COMMANDING_WAIT or later in the enum
		// order. The state is re-read after a 10 ms pause so that a state change still on its way
		// through onCompoundEvent can land before the refusal.
		if (_friChannelInfoBuilder.getFRISessionState()
				.compareTo(FRIChannelInformation.FRISessionState.COMMANDING_WAIT) >= 0) {
			ThreadUtil.milliSleep(10);
			if (_friChannelInfoBuilder.getFRISessionState()
					.compareTo(FRIChannelInformation.FRISessionState.COMMANDING_WAIT) >= 0) {
				throw new IllegalStateException(
						"Can not close FRI-Session in state '" + _friChannelInfoBuilder.getFRISessionState() + "'");
			}
		}

		disposeListenerThread();

		// The executor is set only after executeSPR returns, so the SPR listeners are removed only
		// when the SPR was actually started. friClose needs createFRIMonitorSPR to have run first,
		// because the builder is used without a null check.
		if (_friMonitoringSPRExecutor != null) {
			_friMonitoringSPR.getRuntime().removeAsyncCompoundEventListener(this);
			_friMonitoringSPR.getRuntime().removeStateListener(this);
			_friMonitoringSPRExecutor.cancel();
		}
	}

	/**
	 * Queries the current {@link FRIChannelInformation} from the controller
	 * and updates the stored channel information with it.
	 * 
	 * @return {@link FRIChannelInformation}
	 */
	FRIChannelInformation getFRIChannelInformation() {
		// This is a blocking round trip to the controller. It also refreshes the shared builder,
		// the same one that onCompoundEvent updates.
		SSR ssr = SSRFactory.createCompoundRequest(_friMonitoringSPR.getRuntime().getId(),
				_friManagerModule.getInstanceName(), "GetFRIChannelInfo");

		Message ssrResponse = ((SunriseController) _device.getController()).sendSynchronousSSR(ssr);

		int quality = ssrResponse.getParamInt(QUALITY);
		double latency = ssrResponse.getParamDouble(LATENCY);
		double jitter = ssrResponse.getParamDouble(JITTER);
		int[] timeStamp = ssrResponse.getParamIntArray(TIMESTAMP);
		int sessionState = ssrResponse.getParamInt(FRI_SESSION_STATE);

		_friChannelInfoBuilder.updateFRIChannelInformation(quality, sessionState, latency, jitter, timeStamp);

		return _friChannelInfoBuilder.buildFRIChannelInformation();
	}

	/**
	 * Register an object as an FRISessionListener.
	 * 
	 * @param sessionListener
	 *            the {@link IFRISessionListener}
	 */
	synchronized void registerFRISessionListener(IFRISessionListener sessionListener) {
		// first
		if (_eventListenerList.isEmpty()) {
			_namedThreadFactory = new NamedSingleThreadFactory("Event worker for " + this, false, Thread.NORM_PRIORITY,
					new UncaughtExceptionLogHandler(
							CommonUtil.getConsoleLogger(_device.getController().getContext().getApplicationClass())));
			_listenerWorker = Executors.newSingleThreadExecutor(_namedThreadFactory);
			_isDisposed.set(false);
		}

		// A duplicate registration is ignored, so each listener receives each event only once.
		if (!_eventListenerList.contains(sessionListener)) {
			_eventListenerList.add(sessionListener);
		}
	}

	/**
	 * Remove the given FRISessionListener.
	 * 
	 * @param sessionListener
	 *            the {@link IFRISessionListener}
	 */
	synchronized void unregisterFRISessionEventListener(IFRISessionListener sessionListener) {
		if (_eventListenerList.contains(sessionListener)) {
			_eventListenerList.remove(sessionListener);
		}

		// last
		if (_eventListenerList.isEmpty()) {
			disposeListenerThread();
		}
	}

	/**
	 * Dispose the thread for {@link IFRISessionListener} handling
	 */
	private void disposeListenerThread() {
		// no listener was ever registered, so there is no worker to dispose
		if (_listenerWorker == null)
			return;

		// Disposal can be reached from friClose, from the last unregister and from the SPR state
		// callback on another thread. The atomic flag lets only the first caller shut the worker
		// down; it is reset when the first listener after a disposal starts a new worker.
		if (!_isDisposed.compareAndSet(false, true))
			return;

		_listenerWorker.shutdown();
		boolean gracefulShutdown = true;
		try {
			LOG.debug("Waiting for Executor Service of FRISessionListener shutdown (5sec)");
			// shutdown() still runs the queued listener notifications. The wait is bounded at 5
			// seconds so that a blocking listener cannot hang the close.
			gracefulShutdown = _listenerWorker.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			gracefulShutdown = false;
			LOG.warn("Waiting for the termination of FRISessionListener / events was interrupted!");
		}

		if (!gracefulShutdown) {
			LOG.warn(
					"Waiting for the termination of FRISessionListener / events timed out, running and waiting tasks will be terminated!");
			LOG.info("Trying to kill the handler thread!");
			// This runs on timeout and also on interrupt. Any queued or running listener work is
			// then lost.
			_namedThreadFactory.killCurrentThread();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SPR.ICompoundEventListener#onCompoundEvent(SPR.SPR ,
	 * Message)
	 */
	public synchronized void onCompoundEvent(SPR spr, Message msg) {
		int quality = msg.getParamInt(QUALITY);
		double latency = msg.getParamDouble(LATENCY);
		double jitter = msg.getParamDouble(JITTER);
		int[] timeStamp = msg.getParamIntArray(TIMESTAMP);
		int sessionState = msg.getParamInt(FRI_SESSION_STATE);

		_friChannelInfoBuilder.updateFRIChannelInformation(quality, sessionState, latency, jitter, timeStamp);

		// The event type is read by index 1, not by name like the other fields.
		String eventType = msg.getParamString(1);

		if (!_eventListenerList.isEmpty()) {
			Iterator<IFRISessionListener> it = _eventListenerList.iterator();
			// A single snapshot is built per event and shared by every listener's task. All
			// listeners therefore see the same channel information.
			FRIChannelInformation friChannelInfo = _friChannelInfoBuilder.buildFRIChannelInformation();

			while (it.hasNext()) {
				IFRISessionListener listener = it.next();
				FRISessionListenerExecutor executor = new FRISessionListenerExecutor(listener, friChannelInfo,
						eventType);

				// Listener callbacks run on the single worker thread, in event order, so a slow
				// listener never blocks the SPR event callback.
				_listenerWorker.execute(executor);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SPR.ISPRStateListener#onSPRStateChanged(SPR.SPR,
	 * SPR.SPRState)
	 */
	public void onSPRStateChanged(SPR spr, SPRState newState) {
		LOG.debug(String.format("SPR State of SPR %s changed from to %s ", spr.toString(), newState.toString()));
		// Once the SPR has finished (CommandFinished or any later state), no more events arrive,
		// so the worker is released even if listeners are still registered.
		if (newState.isEqualOrAfter(SPRState.CommandFinished)) {
			LOG.debug("Call dispose of FRIEventlistener thread in onSPRStateChanged callback");
			disposeListenerThread();
		}
	}
}
