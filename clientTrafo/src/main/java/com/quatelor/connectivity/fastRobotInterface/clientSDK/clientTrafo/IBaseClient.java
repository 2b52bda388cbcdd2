package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

//----------------------------------------------------------------------------

/**
 * This interface is a base class of all clients implemented for the FRI. With the base client interface,
 * an implementation of the <code>CLIENT</code> has the possibility to implement multiple different clients
 * with out reusing the statemachine. A client like <code>TransformationClient </code> has to implement this interface
 * so it can be used from class <code>ClientApplication</code>.
 * 
 *
 */

/**
 * @see TransformationClient
 * @see ClientApplication
 */
public interface IBaseClient
{

}
