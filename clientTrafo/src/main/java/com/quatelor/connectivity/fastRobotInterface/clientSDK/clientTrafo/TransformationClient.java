package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

import java.util.List;

//----------------------------------------------------------------------------

/**
 * This client is implementing the only available functionality of a FRI client. It sends dynamically requested
 * transformation matrixes to the controller in each loop. These requests has to be answered in method
 * <code> provide() </code> by setting the transformation of each requested transformationID with
 * <code> setTransformation(String, double[][], long, long) </code> in the data container.
 * 
 *
 */

/**
 * @see ClientApplication
 * @see IBaseClient
 */
public abstract class TransformationClient implements IBaseClient
{
    private TransformationContainer _transformationData;

    /**
     * Each client creates exactly one container and keeps it for its whole life; all getters and
     * setters below go through it.
     */
    public TransformationClient()
    {
        _transformationData = new TransformationContainer();
    }

    /**
     * Abstract method is called each time new monitoring data is available. This method must be implemented from the
     * user to set the transformations of all requested transformationIDs each loop.
     */
    public abstract void provide();

    /**
     * Gets the data container which provides all data for the client. The container can be read and writen using its
     * getters and setters.
     * 
     * @return Returns the data container.
     */
    public TransformationContainer getTransformationContainer()
    {
        // Returns the same instance every time, so whatever is written here is what provide()
        // sees.
        return _transformationData;
    }

    /**
     * Gets the list of requested transformationIDs.
     * 
     * @return Returns list of ids which where requested by the controller and has to be set from the user in method
     *         <code> provide() </code>
     */
    protected List<String> getRequestedTransformationIDs()
    {
        // The container refills and returns one shared list per call, so a list kept from an
        // earlier call changes with the next one.
        return _transformationData.getRequestedTransformationIDs();
    }

    /**
     * Gets the timestamp of the controller when the monitoring request was recieved.
     * 
     * @return Returns the seconds.
     */
    protected long getTimeStampSec()
    {
        // The container yields an int, which is widened to long here.
        return _transformationData.getTimeStampSec();
    }

    /**
     * Gets the nano seconds scale of the timestamp of the controller
     * 
     * @return Returns a long of nano seconds scale
     */
    protected long getTimeStampNanoSec()
    {
        return _transformationData.getTimeStampNanoSec();
    }

    /**
     * Sets the transformation with its id and the timestamp which will be send to the controller.
     * 
     * @param id The id of the transformation.
     * @param transformation The 3x4 transformation matrix.
     * @param timeSec The time second part to set.
     * @param timeNanoSec The sub second the data container is holding
     */
    protected void setTransformation(String id, double[][] transformation, long timeSec, long timeNanoSec)
    {
        // The container holds only one id and matrix, so each call replaces the previous one. Bad
        // arguments raise IllegalArgumentException.
        _transformationData.setTransformation(id, transformation, timeSec, timeNanoSec);
    }
}
