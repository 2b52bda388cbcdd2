package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.protobuf.gen.FRIMessages;

import java.util.ArrayList;
import java.util.List;

//----------------------------------------------------------------------------

/**
 * Data container to recieve a data from the controller and send data to the controller.
 *
 */
public class TransformationContainer
{

    /**
     * Message id of the transformation data
     */
    public static final int TransformationData_MESSAGEID = 2380098;

    /**
     * Holds the received protobuffer monitoring message
     */
    private FRIMessages.FRIMonitoringMessage _monitoringMessage;

    // Flags which marcks the existents of real class attributes
    private boolean _hasTransformation = false;
    private boolean _hasTimeStampSec = false;
    private boolean _hasTransformationId = false;
    /**
     * Reused by every getRequestedTransformationIDs() call and emptied by resetCommandMessage();
     * callers receive this very list.
     */
    private List<String> _idList;

    // Real attributes of the data container, the transformation is stored as 3x4 matrix in row order.
    private double[] _transformation = new double[12];
    private long _timeSec;
    private long _timeNanoSec;
    private String _transformationId;
    private boolean _hasTimeStampNanoSec;

    public TransformationContainer()
    {
        _idList = new ArrayList<String>();
    }

    /**
     * Returns the requested transformationIDs as list. This method can only be called after the monitoring
     * message was linked with <code>linkMessages()</code>
     * 
     * @return a list of the requested transformationIDs of the controller
     */
    public List<String> getRequestedTransformationIDs()
    {
        // Refilled from the linked monitoring message. Before linkMessages() is called the message
        // field is null and this throws NullPointerException.
        _idList.clear();
        for (int i = 0; i < _monitoringMessage.getRequestedTransformationsList().size(); i++)
        {
            _idList.add(_monitoringMessage.getRequestedTransformationsList().get(i).getName());
        }
        return _idList;
    }
    
	/**
	 * Gets the time scale of the time stamp last received from the controller
	 * 
	 * @return Returns an integer of seconds.
	 */
	public final int getTimeStampSec()
	{
		return _monitoringMessage.getMonitorData().getTimestamp().getSec();
	}
    
    /**
     * Gets the nano seconds scale of the last received time stamp
     * 
     * @return Returns an integer of nano seconds scale
     */
    public final int getTimeStampNanoSec()
    {
        return _monitoringMessage.getMonitorData().getTimestamp().getNanosec();
    }

    /**
     * Sets the transformation with its id and the timestamp which will be send to the controller.
     * 
     * @param id The id of the transformation.
     * @param transformationMatrix The 3x4 transformation matrix.
     * @param timeSec The time second part to set.
     * @param timeNanoSec The sub second the data container is holding
     */
    public void setTransformation(String id, double[][] transformationMatrix, long timeSec,
        long timeNanoSec)
    {
        // All checks run before any field changes, so a rejected call leaves the earlier
        // transformation and flags untouched.
        if (id == null)
        {
            throw new IllegalArgumentException("Identification string is null.");
        }

        // Seconds must be strictly positive, nanoseconds only non-negative.
        if (timeSec <= 0)
        {
            throw new IllegalArgumentException("timeSec is equal or less to zero.");
        }

        if (timeNanoSec < 0)
        {
            throw new IllegalArgumentException("timeNanoSec is less than zero.");
        }

        if (transformationMatrix == null)
        {
            throw new IllegalArgumentException("Transformation matrix is null.");
        }
        if ((transformationMatrix.length != 3) || (transformationMatrix[0].length != 4)
            || (transformationMatrix[1].length != 4) || (transformationMatrix[2].length != 4))
        {
            throw new IllegalArgumentException("Dimension of transformation matrix is not 3x4.");
        }
        else
        {
            // Id, values and all four flags are set together, so one call marks every part as
            // present.
            _transformationId = id;
            _hasTransformation = true;
            _hasTimeStampSec = true;
            _hasTimeStampNanoSec = true;
            _hasTransformationId = true;
            // Copied into a fresh array, so later edits to the caller's matrix do not reach the
            // stored values.
            _transformation = fillTransformationArray(transformationMatrix);
            _timeSec = timeSec;
            _timeNanoSec = timeNanoSec;

        }
    }

    public String getTransformationId()
    {
        return _transformationId;
    }

    public long getTimeSec()
    {
        return _timeSec;
    }

    public long getTimeNanoSec()
    {
        return _timeNanoSec;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public double[] getTransformation()
    {
        return _transformation;
    }

    public boolean hasTransformation()
    {
        return _hasTransformation;
    }

    public boolean hasTimeStampNanoSec()
    {
        return _hasTimeStampNanoSec;
    }

    public boolean hasTimeStampSec()
    {
        return _hasTimeStampSec;
    }

    public boolean hasTransformationId()
    {
        return _hasTransformationId;
    }

    private double[] fillTransformationArray(double[][] transformation)
    {
        // Row-major flattening: element [row][col] lands at row * 4 + col, e.g. [1][2] goes to
        // index 6 and [2][3] to 11. Only the first four columns of each row are read.
        double retVal[] = new double[12];
        int col;
        int row;
        int matrixIndex = 0;

        for (row = 0; row < 3; row++)
        {
            for (col = 0; col < 4; col++)
            {
                retVal[matrixIndex] = transformation[row][col];
                matrixIndex++;
            }
        }

        return retVal;
    }

    /**
     * Must be called before the request and timestamp getters, which all read this message.
     */
    public void linkMessages(FRIMessages.FRIMonitoringMessage monitoringMsg)
    {
        _monitoringMessage = monitoringMsg;
    }

    /**
     * Clears only the flags and the id list. The last id, matrix and timestamps stay in their
     * fields but report as absent.
     */
    public void resetCommandMessage()
    {
        _hasTransformation = false;
        _hasTimeStampSec = false;
        _hasTimeStampNanoSec = false;
        _hasTransformationId = false;
        _idList.clear();
    }

}
