/*
 * Holds the server base URL, read from the phppath.url system property each time an instance is
 * created.
 */
package hari.app.siasapp;

/**
 * The base address of the school server, ending in "/". The system property "phppath.url" sets it;
 * by default it is the stand-in server (stubs/SchoolServer.java) on this machine.
 */
public class phppath {
    public String url = System.getProperty("phppath.url", "http://localhost:8080/");
}
