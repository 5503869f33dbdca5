package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;

/**
 * A questionnaire attached to a Message. Nothing in the app reads its contents yet, so it declares no
 * fields.
 */
public class QuestionnaireProxy implements Serializable {

    public QuestionnaireProxy() {
    }
}
