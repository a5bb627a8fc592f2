/*
 * Maps each Operation to a new parser instance for that step's response, so every call returns a
 * fresh object. Any Operation not listed in the switch yields null.
 */
package com.amazon.workspaces.parser;

import com.amazon.workspaces.forester.Operation;

public class PreSessionResponseParserFactory {
    public static PreSessionResponseParser buildResponseParser(Operation operation) {
        PreSessionResponseParser preSessionResponseParser = null;
        switch (operation) {
            case HELLO:
                preSessionResponseParser = new HelloResponseParser();
                break;
            case OAUTH:
                preSessionResponseParser = new AuthenticationResponseParser();
                break;
            case GET_RESOURCE_LIST:
                preSessionResponseParser = new GetResourceListResponseParser();
                break;
            case ALLOCATE_RESOURCE:
                preSessionResponseParser = new AllocateResourceResponseParser();
                break;
            case SESSION_PROVISION:
                preSessionResponseParser = new SessionProvisioningResponseParser();
                break;
        }
        return preSessionResponseParser;
    }
}
