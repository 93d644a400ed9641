/*
 * Runs a default Bean Validation validator over MatchValidate and WalletValidate beans and
 * compares the messages it reports, then checks ContractFuncEnum's lookup by function name.
 */
package com.welnevik.validate;

import com.welnevik.enums.ContractFuncEnum;
import com.welnevik.validate.domain.MatchValidate;
import com.welnevik.validate.domain.WalletValidate;

import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The library's validation rules and function names.
 */
class ValidationTest {

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    private String messages(Object bean) {
        // Sorted and joined by commas, so two violations give one fixed string and a valid bean
        // gives an empty one.
        return validator.validate(bean).stream().map(ConstraintViolation::getMessage).sorted()
                .collect(Collectors.joining(","));
    }

    private String keyWords(String value) {
        MatchValidate match = new MatchValidate();
        match.setKeyWords(value);
        return messages(match);
    }

    private String wallet(String value) {
        WalletValidate wallet = new WalletValidate();
        wallet.setWallet(value);
        return messages(wallet);
    }

    @Test
    void keyWordsArePositiveNumbersOrSixtyFourCharacters() {
        assertEquals("", keyWords("105"));
        assertEquals("", keyWords("x".repeat(64)));
        // A leading zero fails the number rule, and three characters aren't 64.
        assertEquals("invalid keywords", keyWords("012"));
        assertEquals("invalid keywords", keyWords("abc"));
        // Null gives only the not-empty message, so the pattern check lets null pass.
        assertEquals("keywords not empty", keyWords(null));
        // A blank value breaks both rules at once.
        assertEquals("invalid keywords,keywords not empty", keyWords(" "));
    }

    @Test
    void walletIsThirtyToSixtyFourCharacters() {
        assertEquals("", wallet("w".repeat(30)));
        assertEquals("", wallet("w".repeat(64)));
        // 29 and 65 lie just outside the accepted 30 to 64.
        assertEquals("invalid wallet", wallet("w".repeat(29)));
        assertEquals("invalid wallet", wallet("w".repeat(65)));
        assertEquals("invalid wallet,wallet not empty", wallet(""));
    }

    @Test
    void functionNamesMapToTheirEnum() {
        assertEquals(ContractFuncEnum.STEP_RECORD_PUT, ContractFuncEnum.getByValue("record"));
        // The lookup is case-sensitive, and null gives null instead of throwing.
        assertNull(ContractFuncEnum.getByValue("Record"));
        assertNull(ContractFuncEnum.getByValue(null));
    }
}
