package com.example.scheme;

// The scheme server's settings. Placeholders: no real database or Razorpay credentials are kept here.
public class AWSDB {

    // The scheme server's base URL; the system property scheme.server points runs and tests at the stub server.
    public String getServer() {
        // An override must end in /Production/ like this default, because the stub server serves
        // its routes under that path.
        return System.getProperty("scheme.server", "https://api.scheme.example/Production/");
    }

    public String getDbname() {
        return "scheme";
    }

    public String getRzID() {
        return "rzp_test_placeholder";
    }

    public String getRzPasswd() {
        return "placeholder";
    }
}
