// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.motionModel.IMotion;

/**
 * Holds the command of a motion that the host executes.
 */
public final class SunriseMotionExecutionContainer {
    private final Command _command;

    public SunriseMotionExecutionContainer(IMotion motion) {
        _command = new Command(motion);
    }

    public Command getCommand() {
        return _command;
    }

    public static final class Command {
        private final IMotion _action;

        private Command(IMotion action) {
            _action = action;
        }

        public IMotion getAction() {
            return _action;
        }
    }
}
