package com.bea.workshop.common.usagetrack.reporters;
