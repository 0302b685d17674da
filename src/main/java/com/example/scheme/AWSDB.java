package com.example.scheme;

// The scheme server's settings. Placeholders: no real database or Razorpay credentials are kept here.
public class AWSDB {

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
