/* Stand-in for the game SDK's red-envelope types. */
package com.milefen.gaming.toolbox;

public enum RedEnvelopeType {
    Default,
    InGaming,
    Pass,
}
